/*
 * Shows a list of rings read from a bundled JSON asset, above four tool buttons. A button press
 * only records the view and requests an ad; when onAdFinished runs, the storage permission is
 * requested and the recorded button decides whether to launch the audio picker (request code 1 or
 * 2) or to open the merge or mix screen. Picker results go to PickerResultCallback, which routes
 * them by request code. Rows can download a ring or preview it through one shared MediaPlayer,
 * which is released on pause, on destroy, when the page turns invisible, and before each new
 * preview.
 */
package com.taltarex.yoidz.rings.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdFragment
import com.taltarex.yoidz.rings.activity.AudioActivity
import com.taltarex.yoidz.rings.activity.MergeActivity
import com.taltarex.yoidz.rings.activity.MixActivity
import com.taltarex.yoidz.rings.activity.TransformActivity
import com.taltarex.yoidz.rings.adapters.RingListAdapter
import com.taltarex.yoidz.rings.entity.PickerMediaParameter
import com.taltarex.yoidz.rings.entity.PickerMediaResult
import com.taltarex.yoidz.rings.entity.RingEntity
import com.taltarex.yoidz.rings.media.AudioDownloader
import com.taltarex.yoidz.rings.media.DownloadListener
import com.taltarex.yoidz.rings.media.IntCallback
import com.taltarex.yoidz.rings.media.IntValueCallback
import com.taltarex.yoidz.rings.media.PermissionHelper
import com.taltarex.yoidz.rings.view.PickerMediaContract
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import kotlin.concurrent.thread

/**
 * 音频剪辑
 */
class AudioEditFragment : BaseAdFragment() {
    /**
     * The button pressed last. onAdFinished compares it with each button to choose what to open,
     * so it must be set before requestAd runs; while it is null, no branch there matches.
     */
    private var clickedView: View? = null
    /**
     * Created in onAttach, because result launchers must be registered before the fragment starts;
     * it is launched only from onAdFinished.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<PickerMediaParameter>
    private lateinit var mAdapter: RingListAdapter
    /**
     * Called at the end of lazyInit, once the view exists, since every step here looks the list up
     * through requireView.
     */
    private fun setupList() {
        mAdapter = RingListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).run {
            layoutManager = LinearLayoutManager(this@AudioEditFragment.context)
        }

        requireView().findViewById<RecyclerView>(R.id.list).adapter = mAdapter

        // A download first asks for the storage permission; only on grant is the row at position
        // fetched, with a tip dialog shown meanwhile and dismissed on either outcome.
        mAdapter.setOnDownloadClickListener(
            IntCallback { position ->
                PermissionHelper.requestPermissions(requireActivity(),
                    object : PermissionHelper.GrantedCallback {
                        override fun onGranted() {
                            val ringEntity: RingEntity = mAdapter.getItem(position)
                            showTip("")
                            AudioDownloader.companion.downloadAudio(
                                requireActivity(),
                                ringEntity.audiourl,
                                ringEntity.title,
                                object : DownloadListener {
                                    override fun onSuccess(audioPath: String?) {
                                        dismissTipDialog()
                                        var path = ""
                                        // The result is posted to the list so the toast is shown
                                        // on the main thread, whatever thread calls the listener.
                                        requireView().findViewById<RecyclerView>(R.id.list)
                                            .post {
                                                // Paths under the shared storage root are shown
                                                // relative to it; for example
                                                // "/storage/emulated/0/Music/a.mp3" becomes
                                                // "Music/a.mp3".
                                                if (audioPath!!.startsWith("/storage/emulated/0/")) {
                                                    path = audioPath.replace(
                                                        "/storage/emulated/0/",
                                                        ""
                                                    )
                                                }
                                                Toast.makeText(
                                                    context,
                                                    "下载路径：$path",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                Log.d("TAG", "success: $path")
                                            }

                                    }

                                    // As in onSuccess, the fail tip is posted to the list so it
                                    // runs on the main thread.
                                    override fun onFailure() {
                                        requireView().findViewById<RecyclerView>(R.id.list)
                                            .post {
                                                showTimedFailTip(
                                                    requireView().findViewById<RecyclerView>(R.id.list),
                                                    "下载失败，请检查网络是否连接"
                                                )
                                            }
                                        dismissTipDialog()
                                    }
                                }
                            )
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            })

        // The player is released in both branches, so at most one ring plays; a new preview starts
        // only when the row's isSetVisiable flag is true.
        mAdapter.setOnSetClickListener(
            IntValueCallback { position ->
                val ringEntity: RingEntity = mAdapter.getItem(position)
                if (!ringEntity.isSetVisiable) {
                    releasePlayer()

                } else {
                    releasePlayer()
                    playAudio(ringEntity.audiourl)
                }
            })

        loadVoiceList()

    }

    /**
     * The asset is read and parsed on a worker thread, and only the finished list is handed to the
     * adapter on the UI thread. Any exception, a parse error included, is printed and leaves the
     * adapter's data unchanged.
     */
    private fun loadVoiceList() {
        thread {
            try {
                val inputStream: InputStream = requireActivity().assets.open("voice/yingshi.json")
                // The asset is read in a single call into a buffer sized by available().
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                val json = String(buffer, charset("UTF-8"))
                // The TypeToken keeps the generic ArrayList<RingEntity> type, so Gson builds
                // RingEntity objects rather than plain maps.
                val type: Type = object : TypeToken<ArrayList<RingEntity>>() {}.type
                requireActivity().runOnUiThread {
                    mAdapter.setNewData(Gson().fromJson(json, type))
                }


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 点击列表后播放音频
     */
    private var player: MediaPlayer? = null
    /**
     * Each call builds a new MediaPlayer and overwrites player, so the caller releases the
     * previous one first, as the set-click listener does.
     */
    private fun playAudio(audioPath: String) {
        player = MediaPlayer()
        try {
            player?.reset()
            player?.setDataSource(audioPath)
            // Prepared in the background, so a remote audiourl doesn't hold the UI thread; playback
            // starts once the source is ready.
            player?.setOnPreparedListener { it.start() }
            // A ring that fails to load in the background (no network) is reported here.
            player?.setOnErrorListener { _, _, _ -> loadFailed(); true }
            player?.prepareAsync()

        } catch (e: IOException) {
            // A source that can't be set is handled like a failed asynchronous load.
            e.printStackTrace()
            loadFailed()
        }
    }

    /** The ring couldn't be loaded: its player is released and the user is told. */
    private fun loadFailed() {
        // Setting player to null afterwards makes later releasePlayer calls skip this player.
        player?.release()
        player = null
        showTimedFailTip(requireView(), "加载失败，请检查网络是否连接")
    }


    /**
     * Because of the null check, repeated calls from onPause, onDestroy, setUserVisibleHint and
     * the list do nothing once the player is gone.
     */
    private fun releasePlayer() {
        if (player != null) {
            player?.stop()
            player?.release()
            player = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Runs once the view exists: it styles the title with a typeface loaded from the assets, wires
     * the buttons and then builds the list.
     */
    override fun lazyInit() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频剪辑")
            .apply {
                setTypeface(Typeface.createFromAsset(requireActivity().assets, "猫啃什锦黑.ttf"))
            }



        // Every tool button does the same thing: it stores itself in clickedView and requests an
        // ad, and the real action waits for onAdFinished.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.audioButton1)
            .setOnClickListener {
                clickedView = it
                requestAd()
            }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.mergeButton)
            .setOnClickListener {
                clickedView = it
                requestAd()
            }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.mixButton)
            .setOnClickListener {
                clickedView = it
                requestAd()
            }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.audioButton2)
            .setOnClickListener {
                clickedView = it
                requestAd()
            }
        setupList()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here so pickerMedia exists before lazyInit wires any button that could lead
        // to a launch.
        pickerMedia = registerForActivityResult(
            PickerMediaContract(),
            PickerResultCallback(context)
        )
    }

    /**
     * A nested class holding only a Context, so it keeps no reference to the fragment that
     * registered it.
     */
    private class PickerResultCallback(private val context: Context) :
        ActivityResultCallback<PickerMediaResult> {
        override fun onActivityResult(result: PickerMediaResult) {
            // Only the first picked item is used. Request codes 1 and 2 match those launched in
            // onAdFinished; any other code is ignored.
            if (result.isPicker) {
                val media = result.resultData[0]
                when (result.requestCode) {
                    1 -> {
                        TransformActivity.start(context, media)
                    }
                    2 -> {
                        AudioActivity.start(context, media)
                    }
                }
            }
        }
    }

    /**
     * The player is released again here in case no pause or visibility change happened first.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Leaving the page stops any preview.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to the top bar runs the permission request on the main thread once the view is
        // ready.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).post {
            PermissionHelper.requestPermissions(requireActivity(),
                object : PermissionHelper.GrantedCallback {
                    override fun onGranted() {

                        // clickedView is compared with freshly looked-up buttons. For example,
                        // after a mergeButton click MergeActivity opens directly with no picker,
                        // while audioButton1 opens the picker with request code 1, which later
                        // leads to TransformActivity.
                        when (clickedView) {
                            requireView().findViewById<QMUIAlphaImageButton>(R.id.audioButton1) ->
                                pickerMedia.launch(PickerMediaParameter().audio().requestCode(1))
                            requireView().findViewById<QMUIAlphaImageButton>(R.id.mergeButton) ->
                                requireActivity().startActivity(Intent(requireActivity(), MergeActivity::class.java))
                            requireView().findViewById<QMUIAlphaImageButton>(R.id.mixButton) ->
                                requireActivity().startActivity(Intent(requireActivity(), MixActivity::class.java))
                            requireView().findViewById<QMUIAlphaImageButton>(R.id.audioButton2) ->
                                pickerMedia.launch(PickerMediaParameter().audio().requestCode(2))
                        }
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * This hint comes from pager-style hosts; losing visibility stops the preview just as onPause
     * does.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            releasePlayer()
        }
    }
}
