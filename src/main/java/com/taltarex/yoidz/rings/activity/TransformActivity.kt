/*
 * Lets the user play an audio file, mark a start and end on a crop view, pick a target format from
 * a grid, and convert that range with FFmpeg into the app's save directory. A MediaPlayer plays
 * the source. A scheduled executor posts a message every 50 ms to a main-looper Handler, which
 * moves the seek bar and stops playback at the end of the range. The crop view reports the range
 * through onUpdateTime into startTime and endTime, in milliseconds, and the seek bar, the timer
 * handler and the FFmpeg arguments all read them. The convert button only asks for storage
 * permission and calls requestAd; the FFmpeg job itself starts from onAdFinished.
 */
package com.taltarex.yoidz.rings.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.App
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdActivity
import com.taltarex.yoidz.rings.adapters.TransformTypeAdapter
import com.taltarex.yoidz.rings.entity.MediaModel
import com.taltarex.yoidz.rings.entity.PickerMediaResult
import com.taltarex.yoidz.rings.entity.TransformTypeModel
import com.taltarex.yoidz.rings.media.FileUtils
import com.taltarex.yoidz.rings.media.MediaQuery
import com.taltarex.yoidz.rings.media.PermissionHelper
import com.taltarex.yoidz.rings.view.CropView
import com.taltarex.yoidz.rings.view.PickerMediaContract

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.startActivity

import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class TransformActivity : BaseAdActivity(), CropView.Listener {
    /**
     * Set in initView before any other use, and replaced by the picker callback only when the
     * picked path differs.
     */
    private lateinit var mMediaModel: MediaModel
    /**
     * Reset to the adapter's selectedItem whenever preparePlayer builds a new adapter, so picking
     * another file also resets the chosen format. Its type is the output extension, and its cmd
     * supplies extra FFmpeg arguments.
     */
    private lateinit var mTransformType: TransformTypeModel
    private val player: MediaPlayer = MediaPlayer()
    /**
     * Makes the prepared listener fill the range and labels once per source; it is cleared before
     * preparePlayer when a new file is picked.
     */
    private var prepared: Boolean = false
    /**
     * True while the user drags the seek bar, so timer ticks don't move the thumb during the drag.
     */
    private var seeking: Boolean = false
    /**
     * Both timer methods do nothing when this already holds the value they would set.
     */
    private var timerRunning: Boolean = false
    /**
     * Every non-final stopProgressTimer call recreates it after shutdown, so it is non-null when
     * startProgressTimer schedules on it.
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    private var savedPosition = 0
    /**
     * Selection bounds in player milliseconds: 0 and the full duration after prepare, then moved
     * by the crop view.
     */
    private var startTime: Int = 0
    private var endTime: Int = 0
    /**
     * Runs on the main thread, so it may touch views; each message 0 from the timer is one
     * progress tick.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) return
            val currentPosition = player.currentPosition
            // Reaching endTime or stopping playback pauses the player, rewinds to startTime and
            // resets the controls to the start of the selection.
            // Then the timer stops, so a later seek or restored position stays.
            if (!player.isPlaying || currentPosition >= endTime) {
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text =
                    "播放：" + MediaQuery.formatDurationWithHours(startTime)
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                stopProgressTimer(false)
                return
            }
            findViewById<TextView>(R.id.tv_play).text =
                "播放：" + MediaQuery.formatDurationWithHours(currentPosition)
            // Progress is relative to the selection: with startTime 5000 and position 7500 the
            // thumb is at 2500, out of a max of endTime - startTime.
            findViewById<SeekBar>(R.id.sb_music).progress = currentPosition - startTime
        }

    }
    private var subscriber: RxFFmpegSubscriber? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_transform
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("格式转换")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton()
            .setOnClickListener { this@TransformActivity.finish() }

        // A missing extra closes the screen and returns before any player or view setup.
        mMediaModel = intent.getParcelableExtra("Model") ?: let {
            finish()
            return
        }
        preparePlayer()
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            if (it.getChildAt(0) is SwipeBackLayout) {
                (it.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
            }
        }
        // Posted, so the refresh runs from the view's message queue instead of during initView.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // registration depends on initView running during creation.
        val activityResultLauncher =
            registerForActivityResult(PickerMediaContract(), object : ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(result: PickerMediaResult) {
                    if (result.isPicker) {
                        // Only the first picked item is used. Picking the same path again keeps
                        // the current player, range and timer state.
                        val mediaModel = result.resultData[0]
                        if (!mMediaModel.path.equals(mediaModel.path)) {
                            mMediaModel = mediaModel
                            // Clearing prepared makes the prepared listener rebuild the range,
                            // labels and crop view for the new duration.
                            prepared = false
                            preparePlayer()
                        }
                    }
                }

            })
        findViewById<LinearLayout>(R.id.ll_music).setOnClickListener(PickerLaunchListener(activityResultLauncher))
        showAdsIfDue(
            findViewById<FrameLayout>(R.id.top_ad_container),
            findViewById<FrameLayout>(R.id.bottom_ad_container)
        )
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // 广告流程结束后开始转码
        findViewById<QMUITopBarLayout>(R.id.topbar).post(Runnable {
            startTranscode()
        })
    }

    private fun preparePlayer() {
        // reset() puts the shared player back to idle so a new data source can be set, whether
        // this is the first source or a replacement.
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            if (!prepared) {
                val durationStr = MediaQuery.formatDurationWithHours(player.duration)
                findViewById<TextView>(R.id.tv_crop).text = "已选：$durationStr"
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部：$durationStr"
                findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                findViewById<TextView>(R.id.tv_time2).text = durationStr
                findViewById<SeekBar>(R.id.sb_music).max = player.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                // The crop view gets the duration and this activity as its listener, so later
                // range changes arrive in onUpdateTime.
                findViewById<CropView>(R.id.crop_view).setListener(player.duration, this)
                startTime = 0
                endTime = player.duration
                prepared = true
            }
        }
        // On completion only the icon is reset; the next timer tick sees the player stopped and
        // rewinds to startTime.
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(R.id.tv_title).text = mMediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (player.isPlaying) {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                    // Pausing leaves the timer running, so its next tick finds the player stopped,
                    // seeks back to startTime and resets the controls.
                    player.pause()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_pause)
                    player.start()
                    startProgressTimer()
                }
            }
        })
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is an offset from startTime, so this label shows the position inside
                // the selection, not the absolute position.
                findViewById<TextView>(R.id.tv_time1).text = MediaQuery.formatDurationWithHours(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Converts back to an absolute position: with startTime 10000 and progress 3000
                // the player seeks to 13000.
                player.seekTo(findViewById<SeekBar>(R.id.sb_music).progress + startTime)
            }
        })


        // A new adapter is built on every call, so mTransformType falls back to the adapter's
        // default selection.
        val transformTypeAdapter = TransformTypeAdapter()
        mTransformType = transformTypeAdapter.selectedItem
        transformTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                if (transformTypeAdapter.selectPosition(position)) {
                    mTransformType = transformTypeAdapter.getItem(position)
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_transform).layoutManager = GridLayoutManager(this, 3)
        (findViewById<RecyclerView>(R.id.recycler_transform).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_transform).adapter = transformTypeAdapter

        findViewById<QMUIAlphaImageButton>(R.id.qib_transform).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Suffix match ignores case: a path ending in .mp3 with type MP3 counts as already
                // converted.
                if (!mMediaModel.path.endsWith(mTransformType.type, true)) {
                    // The selection must be at least 1000 ms; anything shorter would give -t 0
                    // after the whole-second division in startTranscode.
                    if (endTime - startTime >= 1000) {
                        // Granting the permission leads only to requestAd; the conversion starts
                        // from onAdFinished.
                        PermissionHelper.requestPermissions(
                            this@TransformActivity, object : PermissionHelper.GrantedCallback {
                                override fun onGranted() {
                                    requestAd()
                                }

                            }, "android.permission.MANAGE_EXTERNAL_STORAGE"
                        )
                    } else {
                        showTimedInfoTip(findViewById<QMUITopBarLayout>(R.id.topbar), "裁剪时长最短1秒钟")
                    }
                } else {
                    showTimedInfoTip(findViewById<QMUITopBarLayout>(R.id.topbar), "未改变格式，无需转换")
                }
            }
        })

    }
    private fun startTranscode() {
        this@TransformActivity.showTipNotCancelable("转换中")
        // Output name is a timestamp in the app's save directory, with the lower-cased type as its
        // extension.
        val pathName = (App.getContext().getSaveDir() + '/' + FileUtils.createTimestampName() + '.' +
                mTransformType.type.lowercase(Locale.CHINA))
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mMediaModel.path)
        // In FFmpeg, -ss placed after -i is an output option, so the input is decoded up to the
        // start point instead of seeked.
        commandList.append("-ss")
        // Milliseconds are cut to whole seconds: startTime 12345 gives -ss 12, and an end of 65432
        // gives a length of 53087 and -t 53.
        commandList.append((startTime / 1000).toString())
        commandList.append("-t")
        commandList.append(((endTime - startTime) / 1000).toString())
        // Extra arguments are split on single spaces and go before the output path; a null cmd
        // adds none.
        mTransformType.cmd?.split(" ")?.forEach {
            commandList.append(it)
        }
        commandList.append(pathName)
        // Kept in a field so onDestroy can dispose of it if the screen closes during a conversion.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Transform-onFinish")
                this@TransformActivity.dismissTipDialog()
                // The new file is scanned before the screen closes.
                MediaQuery.scanMediaFile(context, pathName)
                Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT).show()
                this@TransformActivity.finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Transform-progress: $progress")
            }

            override fun onCancel() {
                println("Transform-onCancel")
            }

            override fun onError(message: String?) {
                this@TransformActivity.dismissTipDialog()
                this@TransformActivity.showTimedFailTip(
                    findViewById<QMUITopBarLayout>(R.id.topbar), "音频有误或已被处理过！"
                )
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(subscriber)
    }


    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            // timerRunning is set true first because stopProgressTimer does nothing unless it is;
            // that call builds a fresh executor and clears the flag, so the flag is set again
            // below.
            stopProgressTimer(false) // 停止之前的任务并重建线程池
            timerRunning = true

            // Fires at once and then every 50 ms on a pool thread, only posting message 0; all
            // view work stays in the main-thread handler.
            executor!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }


    /**
     * finalStop true shuts the executor down for good. False shuts it down and creates a new
     * two-thread executor in finally, ready for the next start.
     */
    private fun stopProgressTimer(finalStop: Boolean) {
        if (timerRunning) {
            timerRunning = false
            try {
                executor?.let {
                    // Under the executor's default policy, shutdown() stops periodic tasks from
                    // running again, so no more ticks are posted.
                    it.shutdown()
                    executor = null
                }
                // This return still runs finally, which creates nothing when finalStop is true.
                if (finalStop) return
            } catch (e: Exception) {
                e.printStackTrace()
                if (finalStop) return
            } finally {
                if (!finalStop) {
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        // Removing pending messages keeps an already queued tick from touching views after
        // destruction.
        progressHandler.removeMessages(0)
        player.release()
        subscriber?.dispose()
    }

    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
            // Position is saved only if playing at pause time; otherwise the earlier saved value
            // stays.
            savedPosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Seeks to savedPosition, which stays 0 until onPause has captured a position during
        // playback.
        player.seekTo(savedPosition)
    }

    // crop view
    override fun onUpdateTime(start: Int, end: Int) {
        // The player moves only when the start changes, so dragging only the end handle leaves the
        // position alone.
        if (startTime != start) {
            startTime = start
            player.seekTo(start)
        }
        if (endTime != end) {
            endTime = end
        }
        findViewById<TextView>(R.id.tv_time2).text = MediaQuery.formatDurationWithHours(endTime - startTime)
        findViewById<TextView>(R.id.tv_crop).text = "已选：" + findViewById<TextView>(R.id.tv_time2).text
        findViewById<TextView>(R.id.tv_play).text = "播放：" + MediaQuery.formatDurationWithHours(startTime)
        // The seek bar range becomes the selection length: start 2000 and end 9000 give max 7000,
        // which tv_time2 and tv_crop also show.
        findViewById<SeekBar>(R.id.sb_music).max = endTime - startTime
    }

    companion object TransformActivityLauncher {
        /**
         * A null context does nothing. The model goes under the "Model" key, which initView reads.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.let {
                it.startActivity<TransformActivity>("Model" to model)
            }
        }
    }
}
