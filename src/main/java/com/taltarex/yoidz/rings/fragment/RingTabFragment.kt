/*
 * Shows a list of rings read from JSON assets, with two tab labels that choose which asset fills
 * the list. Assets are parsed on a worker thread and the result is handed to the adapter on the UI
 * thread. Adapter callbacks either download a ring once permission is granted, showing a tip
 * dialog until the download listener reports back, or preview the ring through the player field.
 * The preview callback stops any current playback before it starts another, and playback is also
 * stopped on pause, on destroy and when the fragment becomes hidden.
 */
package com.taltarex.yoidz.rings.fragment

import android.Manifest
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdFragment
import com.taltarex.yoidz.rings.adapters.RingListAdapter
import com.taltarex.yoidz.rings.entity.RingEntity
import com.taltarex.yoidz.rings.media.AudioDownloader
import com.taltarex.yoidz.rings.media.DownloadListener
import com.taltarex.yoidz.rings.media.IntCallback
import com.taltarex.yoidz.rings.media.IntValueCallback
import com.taltarex.yoidz.rings.media.PermissionHelper
import com.taltarex.yoidz.rings.view.TypeTextView
import java.io.IOException
import java.nio.charset.Charset
import kotlin.concurrent.thread
import org.jetbrains.anko.textColor

class RingTabFragment : BaseAdFragment() {

    /**
     * Null whenever no preview is held; playAudio sets it, and loadFailed and stopPlayer release
     * it and set it back to null.
     */
    private var player: MediaPlayer? = null

    //歌曲列表
    private var adapter = RingListAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab3
    }

    override fun lazyInit() {
        super.lazyInit()
        // The title font comes from a font file in the assets folder.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("铃声库").setTypeface(
            Typeface.createFromAsset(
                requireActivity().assets,
                "猫啃什锦黑.ttf"
            )
        )
        // setupList also loads the "chaoliu" list, so the list has data before either tab is
        // tapped.
        setupList()
        // The tapped label becomes 18 and white and the other becomes 16 and muted, so the larger
        // white label marks the tab being shown.
        requireView().findViewById<TypeTextView>(R.id.menu1).setOnClickListener {
            requireView().findViewById<TypeTextView>(R.id.menu1).textSize = 18f
            requireView().findViewById<TypeTextView>(R.id.menu1).textColor =
                Color.parseColor("#FFFFFFFF")
            requireView().findViewById<TypeTextView>(R.id.menu2).textSize = 16f
            requireView().findViewById<TypeTextView>(R.id.menu2).textColor =
                Color.parseColor("#C0B8D5")
            loadTab(
                "chaoliu"
            )
        }
        requireView().findViewById<TypeTextView>(R.id.menu2).setOnClickListener {
            requireView().findViewById<TypeTextView>(R.id.menu2).textSize = 18f
            requireView().findViewById<TypeTextView>(R.id.menu2).textColor =
                Color.parseColor("#FFFFFFFF")
            requireView().findViewById<TypeTextView>(R.id.menu1).textSize = 16f
            requireView().findViewById<TypeTextView>(R.id.menu1).textColor =
                Color.parseColor("#C0B8D5")
            loadTab(
                "naozhong"
            )
        }
    }

    /**
     * 初始化铃声列表
     */
    private fun setupList() {
        // Replaces the instance made at field initialisation; the RecyclerView and both listeners
        // below all use this new one.
        adapter = RingListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        adapter.setOnDownloadClickListener(object : IntCallback {
            override fun accept(position: Int) {
                // The download starts only inside onGranted, so nothing is fetched if the
                // permission is refused.
                PermissionHelper.requestPermissions(requireActivity(),object: PermissionHelper.GrantedCallback {
                    override fun onGranted() {
                        val audio = adapter.getItem(position)
                        // Opens the tip dialog with an empty message; hideLoading closes it on
                        // both success and failure.
                        updateStatus("")

                        AudioDownloader.companion.downloadAudio(
                            requireActivity(),
                            audio.audiourl,
                            audio.title,
                            object : DownloadListener {
                                override fun onSuccess(path: String?) {
                                    hideLoading()
                                    // Stays empty unless the path has the shared-storage prefix;
                                    // for example, "/storage/emulated/0/Music/a.mp3" becomes
                                    // "Music/a.mp3".
                                    var topath = ""
                                    // The toast is posted through the list view so that it runs on
                                    // the main thread.
                                    requireView().findViewById<RecyclerView>(R.id.list).post {
                                        if (path!!.startsWith("/storage/emulated/0/")) {
                                            topath = path!!.replace("/storage/emulated/0/", "")
                                        }
                                        Toast.makeText(context,
                                            "下载路径：" + topath,
                                            Toast.LENGTH_SHORT).show()
                                        Log.d("TAG", "success: " + topath)
                                    }
                                }

                                override fun onFailure() {
                                    // The failure tip is posted through the list view in the same
                                    // way as the success toast.
                                    requireView().findViewById<RecyclerView>(R.id.list).post {
                                        showMessage(
                                            requireView().findViewById<RecyclerView>(R.id.list),
                                            "下载失败，请检查网络是否连接"
                                        )
                                    }
                                    hideLoading()
                                }
                            })
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE )
            }
        })
        // Each tap first stops the current preview, and the ring's audiourl is streamed only when
        // its isSetVisiable flag is true.
        adapter.setOnSetClickListener(object : IntValueCallback {
            override fun accept(value: Int) {
                val audio = adapter.getItem(value)
                if (!audio.isSetVisiable) {
                    stopRing()
                } else {
                    stopRing()
                    playRing(audio.audiourl)
                }
            }
        })
        loadTab("chaoliu")
    }

    private fun loadTab(filename: String) {
        loadVoiceList(filename)
    }


    /**
     * Reads voice/<filename>.json in full into a buffer sized by available(), decodes it as UTF-8
     * and parses it into RingEntity items. Any exception, such as a missing asset or bad JSON, is
     * only printed, and the list keeps its earlier data.
     */
    private fun loadVoiceList(filename: String) {
        thread {
            try {
                val inputStream = requireActivity().assets.open("voice/$filename.json")
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                val json = String(buffer, Charset.forName("UTF-8"))
                // Gson needs this captured type because the element type of a generic list is
                // erased at runtime.
                val type = RingListType().type

                // setNewData runs on the UI thread because the adapter drives the RecyclerView.
                requireActivity().runOnUiThread {
                    adapter.setNewData(Gson().fromJson<MutableList<RingEntity>>(json, type))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    //播放音频
    private fun playAudio(filepath: String) {
        // Each call builds a new player. prepareAsync keeps network buffering off the UI thread,
        // and playback starts in the prepared listener. The error listener returns true so the
        // error counts as handled.
        player = MediaPlayer()
        try {
            //初始化
            player?.reset()
            //指定音频
            player?.setDataSource(filepath)
            //开始准备
            player?.prepareAsync()
            //开始播放
            player?.setOnPreparedListener { it.start() }
            // A ring that fails to load in the background (no network) is reported here.
            player?.setOnErrorListener { _, _, _ -> loadFailed(); true }
        } catch (e: IOException) {
            // setDataSource throws IOException when it cannot open the source.
            e.printStackTrace()
            loadFailed()
        }
    }

    /** The ring couldn't be loaded: its player is released and the user is told. */
    private fun loadFailed() {
        // Releasing here and clearing the field means a later stopPlayer call does nothing.
        player?.release()
        player = null
        showMessage(requireView(), "加载失败，请检查网络是否连接")
    }

    //停止播放 & 释放资源
    private fun stopPlayer() {
        // The null check makes repeated calls harmless, for example onPause followed by onDestroy.
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
        }
    }


    /**
     * Closes the tip dialog opened by updateStatus.
     */
    private fun hideLoading() {
        dismissTipDialog()
    }

    private fun playRing(url: String) {
        playAudio(url)
    }

    /**
     * Shows a failure tip that disappears after a set time.
     */
    private fun showMessage(view: View, message: String) {
        showTimedFailTip(view, message)
    }

    private fun updateStatus(message: String) {
        showTip(message)
    }

    private fun stopRing() {
        stopPlayer()
    }

    /**
     * Playback stops whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopPlayer()
    }


    override fun onDestroy() {
        super.onDestroy()
        stopPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only hiding the fragment stops playback; becoming visible again does not resume it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            stopPlayer()
        }
    }

}
