/*
 * Previews a media file, lets the user choose a time range with a CropView, and extracts that
 * range's audio to an MP3 with FFmpeg. initView reads the model, and preparePlayer loads it into
 * the MediaPlayer and sets up the controls; CropView then reports range changes through
 * onUpdateTime into startOffset and endOffset. While playing, a scheduled executor posts a message
 * every 50 ms to PlaybackHandler on the main looper, which moves the seek bar relative to
 * startOffset. The crop button checks the length and asks for permission before requestAd, while
 * extractAudio runs from onAdFinished, then scans the output and closes the activity.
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
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.App
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdActivity
import com.taltarex.yoidz.rings.entity.MediaModel
import com.taltarex.yoidz.rings.media.FileUtils
import com.taltarex.yoidz.rings.media.MediaQuery
import com.taltarex.yoidz.rings.media.PermissionHelper
import com.taltarex.yoidz.rings.view.CropView
import com.taltarex.yoidz.rings.view.PickerMediaContract
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.startActivity
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class AudioActivity : BaseAdActivity(), CropView.Listener {

    /**
     * Read from the "Model" intent extra, and replaced when the picker returns a file with a
     * different path.
     */
    private lateinit var mediaModel: MediaModel
    private val mediaPlayer = MediaPlayer()
    /**
     * Lets the prepared listener set up the crop UI only once per source; cleared when a new file
     * is picked so the range resets to the full duration.
     */
    private var cropReady = false
    /**
     * Recorded in onPause only while playing; onResume always seeks to it.
     */
    private var savedPosition = 0
    /**
     * True while the user drags the seek bar; ticks are ignored so the thumb isn't moved under the
     * finger.
     */
    private var seeking = false
    /**
     * Selected range in milliseconds; seek bar progress is measured from startOffset, not from
     * zero.
     */
    private var startOffset = 0
    private var endOffset = 0

    /**
     * Tick target for the timer thread; ticks always arrive as message 0, which onDestroy removes.
     */
    private val playbackHandler = PlaybackHandler()
    private var timerExecutor: ScheduledThreadPoolExecutor? = null
    private var timerRunning = false

    /**
     * Runs on the main looper so the timer thread can drive view updates. On each tick it either
     * advances the UI, or, once playback has stopped or reached endOffset, rewinds to startOffset.
     * Then it stops the timer, so a later seek or restored position stays.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        /**
         * Example: startOffset 2000, endOffset 5000, position 3500 gives progress 1500; at
         * position 5000 it pauses, seeks back to 2000 and sets progress 0.
         */
        override fun handleMessage(msg: Message) {
            // 播放SeekBar由用户控制不自动更新
            if (seeking) return
            val position = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying && position < endOffset) {
                val current = MediaQuery.formatDurationWithHours(position.toLong())
                findViewById<TextView>(R.id.tv_play).text = "播放：$current"

                findViewById<SeekBar>(R.id.sb_music).progress = position - startOffset
            } else {
                if (mediaPlayer.isPlaying) mediaPlayer.pause()
                mediaPlayer.seekTo(startOffset)
                findViewById<QMUIAlphaImageButton>(R.id.btn_play)
                    .setImageResource(R.mipmap.ic_play)
                
                findViewById<TextView>(R.id.tv_play).text = "播放：${MediaQuery.formatDurationWithHours(startOffset.toLong())}"

                findViewById<SeekBar>(R.id.sb_music).progress = 0
                // Passing false swaps in a fresh, unscheduled executor so the next startTimer can
                // schedule again.
                stopTimer(false)
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_audio
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("音频提取")
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener { finish() }
        // Without a model there is nothing to play, so the activity closes and preparePlayer is
        // never reached.
        mediaModel = intent.getParcelableExtra("Model") ?: let {
            finish()
            return
        }

        // 准备播放器
        preparePlayer()

        // 禁用滑动返回
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View?>(android.R.id.content) as? ViewGroup)
                    ?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        findViewById<CropView>(R.id.crop_view).setCropMusicResource(R.mipmap.ic_crop_video)
        // Deferred with post so refreshView runs after initView returns.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }

        // Only the first picked item is used, and picking the same path again changes nothing;
        // otherwise cropReady is cleared so the new file's range resets.
        val launcher = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker) {
                val temp = it.resultData[0]
                if (mediaModel.path != temp!!.path) {
                    mediaModel = temp
                    cropReady = false
                    preparePlayer()
                }
            }
        }
        // 选择文件
        findViewById<LinearLayout>(R.id.ll_pick).setOnClickListener(PickClickListener(launcher))

        showAdsIfDue(findViewById<FrameLayout>(R.id.fl_ad1), findViewById<FrameLayout>(R.id.fl_ad2))
    }

    /**
     * Posted so extraction starts on a later main-thread message, after this callback returns.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        findViewById<QMUITopBarLayout>(R.id.topbar).post {
                extractAudio()
        }

    }

    /**
     * Kept so onDestroy can dispose a run that is still going.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    private fun extractAudio() {
        showTipNotCancelable("提取中")
        val path = App.getContext().getSaveDir() + "/" + FileUtils.createTimestampName() + ".mp3"
        val command = RxFFmpegCommandList()
        command.append("-i")
        command.append(mediaModel.path)
        // 开始时间
        command.append("-ss")
        // Integer division truncates to whole seconds: startOffset 2500 and endOffset 7900 give
        // "-ss 2" and "-t 5".
        command.append((startOffset / 1000).toString())
        // 持续时长=结束-开始
        command.append("-t")
        command.append(((endOffset - startOffset) / 1000).toString())
        // 去除视频流
        command.append("-vn")
        // 音频编码
        command.append("-acodec")
        command.append("mp3")
        command.append(path)

        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            // Outside the "/storage/emulated/0/" prefix the toast shows an empty path; the
            // activity closes either way.
            override fun onFinish() {
                dismissTipDialog()
                MediaQuery.scanMediaFile(context, path)
                val str = if (path.startsWith("/storage/emulated/0/")) path.replace("/storage/emulated/0/", "") else ""
                Toast.makeText(this@AudioActivity, "保存路径：$str", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onCancel() {
                println("Audio-onCancel")
            }

            // The activity stays open, so the user can adjust the range and try again.
            override fun onError(message: String) {
                dismissTipDialog()
                showTimedFailTip(findViewById(R.id.topbar), "音频有误或已被处理过！")
            }

            override fun onProgress(progress: Int, totalProgress: Long) {
                println("Audio-progress: $progress")
            }

        }

        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribe(ffmpegSubscriber!!)
    }

    /**
     * reset() comes first so the same player can be reloaded when a new file is picked; prepare()
     * blocks until the source is ready.
     */
    private fun preparePlayer() {
        mediaPlayer.apply {
            reset()
            setDataSource(mediaModel.path)
            isLooping = false
            prepare()
        }
        mediaPlayer.setOnPreparedListener {
            if (!cropReady) {
                val duration = MediaQuery.formatDurationWithHours(mediaPlayer.duration.toLong())
                findViewById<TextView>(R.id.tv_crop).text = "已选：$duration"
                
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部：$duration"
                findViewById<TextView>(R.id.tv_time1).text = "00:00:00"

                findViewById<TextView>(R.id.tv_time2).text = duration

                // Starts at the full duration; onUpdateTime later shrinks it to the range length.
                findViewById<SeekBar>(R.id.sb_music).max = mediaPlayer.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                // Registers this activity as the CropView.Listener, passing the duration, so range
                // changes come back through onUpdateTime.
                findViewById<CropView>(R.id.crop_view).setListener(mediaPlayer.duration, this)
                startOffset = 0
                endOffset = mediaPlayer.duration
                cropReady = true
            }
        }
        // Only the icon changes here; the next timer tick rewinds to startOffset.
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(R.id.tv_title).text = mediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.btn_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // startTimer returns at once if a timer is already running, so repeated presses
                // don't stack timers.
                startTimer()
            }
        }

        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is relative to startOffset, so tv_time1 shows time since the range start.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val current = MediaQuery.formatDurationWithHours(progress.toLong())
                findViewById<TextView>(R.id.tv_time1).text = current
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Converts back to an absolute position: startOffset 2000 and progress 1500 seek
                // to 3500.
                mediaPlayer.seekTo(findViewById<SeekBar>(R.id.sb_music).progress + startOffset)
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.btn_crop).setOnClickListener {
            // With whole-second truncation in extractAudio, this keeps the "-t" value at 1 or
            // more.
            if ((endOffset - startOffset) < 1000) {
                showTimedInfoTip(findViewById(R.id.topbar), "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            PermissionHelper.requestPermissions(this@AudioActivity, object : PermissionHelper.GrantedCallback {
                override fun onGranted() {
                    // Runs only once the permission is granted; extraction itself starts from
                    // onAdFinished.
                    requestAd()
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
            savedPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, when savedPosition is still 0.
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // true shuts the executor down without making a new one; pending ticks are then removed so
        // none reads the player after release().
        stopTimer(true)
        playbackHandler.removeMessages(0)
        mediaPlayer.release()
        ffmpegSubscriber?.dispose()
    }

    private fun startTimer() {
        if (timerRunning) return
        // Set before stopTimer, whose early return would otherwise skip creating the executor.
        // stopTimer clears the flag, so it is set again after, and onDestroy can stop the timer.
        timerRunning = true
        stopTimer(false)
        timerRunning = true
        // No initial delay, 50 ms period; the pool thread only posts message 0, so all view and
        // player work stays on the main thread.
        timerExecutor!!.scheduleAtFixedRate(object : Runnable {
            override fun run() {
                playbackHandler.sendEmptyMessage(0)
            }
        }, 0, 50, TimeUnit.MILLISECONDS)
    }

    /**
     * Does nothing unless timerRunning; clear=true leaves timerExecutor null, and false replaces
     * it with a new two-thread executor.
     */
    private fun stopTimer(clear: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        try {
            if (timerExecutor != null) {
                timerExecutor!!.shutdown()
                timerExecutor = null
            }
            if (clear) return
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!clear) {
                timerExecutor = ScheduledThreadPoolExecutor(2)
            }
        }
    }
    /**
     * Called by CropView; the player seeks only when the start moves, so dragging just the end
     * leaves playback where it is.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if (startOffset != start) {
            startOffset = start
            mediaPlayer.seekTo(start)
        }
        if (endOffset != end) {
            endOffset = end
        }

        val duration = MediaQuery.formatDurationWithHours((endOffset - startOffset).toLong())
        findViewById<TextView>(R.id.tv_time2).text = duration
        // Reuses tv_time2's freshly formatted text.
        findViewById<TextView>(R.id.tv_crop).text = "已选：${findViewById<TextView>(R.id.tv_time2).text}" // 已选区域
        findViewById<TextView>(R.id.tv_play).text = "播放：${MediaQuery.formatDurationWithHours(startOffset.toLong())}"

        // Example: start 2000, end 5000 gives a seek bar max of 3000.
        findViewById<SeekBar>(R.id.sb_music).max = (endOffset - startOffset)
    }

    companion object AudioActivityLauncher {
        /**
         * A null context does nothing; the model goes under the "Model" key that initView reads.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.let {
                it.startActivity<AudioActivity>("Model" to model)
            }
        }
    }
}
