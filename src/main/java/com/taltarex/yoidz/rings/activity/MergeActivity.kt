/*
 * Lets the user pick up to two audio files, trim each one, set its volume and preview it, then
 * joins them into one MP3 with FFmpeg. A pick fills mediaList and a parallel mergeList of
 * MergeModel entries, and buildMusicList turns these into rows whose crop, play, delete and volume
 * controls write back into each entry. Saving checks each segment's length, asks for storage
 * permission and requests an ad, and onAdFinished then starts the merge. mergeSegment exports the
 * segments to temp files one at a time, with each FFmpeg finish callback starting the next, and
 * concatSegments joins the collected pathList into the music directory. Subclasses can change the
 * title, the progress text and the final join command.
 */
package com.taltarex.yoidz.rings.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.App
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdActivity
import com.taltarex.yoidz.rings.media.FileUtils
import com.taltarex.yoidz.rings.media.MediaQuery
import com.taltarex.yoidz.rings.media.PermissionHelper
import com.taltarex.yoidz.rings.entity.MediaModel
import com.taltarex.yoidz.rings.entity.MergeModel
import com.taltarex.yoidz.rings.entity.PickerMediaParameter
import com.taltarex.yoidz.rings.entity.PickerMediaResult
import com.taltarex.yoidz.rings.view.CropView1
import com.taltarex.yoidz.rings.view.PickerMediaContract

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
open class MergeActivity: BaseAdActivity() {

    /**
     * Lazily created map from view id to view, filled by getViewById so repeated lookups of the
     * same id skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * mergeList holds one MergeModel per picked item at the same index. The delete handler removes
     * that index from both lists and from ll_music_list, which keeps all three aligned.
     */
    private val mediaList = ArrayList<MediaModel>()
    private val mergeList = ArrayList<MergeModel>()
    /**
     * Temp segment paths in export order, filled by mergeSegment and read by joinCommand. It is
     * protected so an overriding joinCommand can use it.
     */
    protected val pathList = ArrayList<String>()
    /**
     * Open so subclasses can set their own top bar title and progress tip text.
     */
    protected open val screenTitle = "合并"
    protected open val workingTip = "合并中"

    override fun getLayoutId(): Int {
        return R.layout.activity_merge
    }

    override fun initView() {
        (getViewById(R.id.topbar) as QMUITopBarLayout).setTitle(screenTitle)

        (getViewById(R.id.topbar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // 关闭侧滑返回
        if ((findViewById<View?>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View?>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        bindListeners()
        showAdsIfDue(getViewById(R.id.fl_ad1) as FrameLayout, getViewById(R.id.fl_ad2) as FrameLayout)
    }

    /**
     * Runs when the ad requested by the save button ends. The merge is posted to the main thread
     * queue instead of starting inside the ad callback.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        getViewById(R.id.topbar).post {
            startMergeAll()
        }
    }

    // 更新合并片段的空间布局内容
    private fun buildMusicList() {
        (getViewById(R.id.ll_music_list) as LinearLayout).removeAllViews()
        // Builds one row per entry from scratch. It is only called after a pick, which has already
        // released the previous players.
        mergeList.forEachIndexed { index, model ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_music, getViewById(R.id.ll_music_list) as LinearLayout, false)
            // Odd rows (the second, fourth and so on) get alternate crop images and the color
            // #FB476A, so neighbouring segments look different.
            if (index % 2 == 1) {
                view.findViewById<CropView1>(R.id.crop_view).setCropMusicResource(R.mipmap.ic_crop_music2)
                view.findViewById<CropView1>(R.id.crop_view).setCropLeftResource(R.mipmap.ic_crop_slider_left2)
                view.findViewById<CropView1>(R.id.crop_view).setCropRightResource(R.mipmap.ic_crop_slider_right2)
                view.findViewById<CropView1>(R.id.crop_view).setViewColor(Color.parseColor("#FB476A"))
            }
            // Posted so refreshView runs later on the UI thread, after this row has been added to
            // the list below.
            view.findViewById<CropView1>(R.id.crop_view).post {
                view.findViewById<CropView1>(R.id.crop_view).refreshView()
            }
            view.findViewById<TextView>(R.id.tv_title1).text = model.mediaModel.name
            // Each row owns a MediaPlayer that is prepared synchronously here and kept in
            // model.mediaPlayer. It is released on delete, on a new pick and in onDestroy.
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(model.mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            // The isPrepared guard makes the crop listener and the initial endTime apply once per
            // model. Because endTime starts at the full duration, an untouched segment is exported
            // whole.
            mediaPlayer.setOnPreparedListener {
                if (!model.isPrepared) {
                    view.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                    view.findViewById<TextView>(R.id.tv_time2).text = MediaQuery.formatDurationWithHours(mediaPlayer.duration)
                    view.findViewById<CropView1>(R.id.crop_view).setListener(mediaPlayer.duration, object : CropView1.Listener {
                        // Times are in milliseconds. A new start also seeks the preview player so
                        // playback begins at the crop start, while a new end is only stored.
                        override fun onUpdateTime(startTime: Int, endTime: Int) {
                            if (model.startTime != startTime) {
                                model.startTime = startTime
                                model.mediaPlayer?.seekTo(startTime)
                            }
                            if (model.endTime != endTime) {
                                model.endTime = endTime
                            }
                            view.findViewById<TextView>(R.id.tv_time1).text = MediaQuery.formatDurationWithHours(startTime)
                            view.findViewById<TextView>(R.id.tv_time2).text = MediaQuery.formatDurationWithHours(endTime)
                        }
                    })
                    model.endTime = mediaPlayer.duration
                    model.isPrepared = true
                }
            }
            mediaPlayer.setOnCompletionListener {
                view.findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play1)
            }
            model.mediaPlayer = mediaPlayer
            // Delete looks up the row's current index with mergeList.indexOf, since earlier
            // deletions shift positions. Fewer than two rows hides the save button because a merge
            // needs at least two.
            view.findViewById<QMUIAlphaImageButton>(R.id.qib_delete).setOnClickListener {
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                }
                model.mediaPlayer?.release()
                val viewIndex = mergeList.indexOf(model)
                mediaList.removeAt(viewIndex)
                mergeList.removeAt(viewIndex)
                (getViewById(R.id.ll_music_list) as LinearLayout).removeViewAt(viewIndex)
                if ((getViewById(R.id.ll_music_list) as LinearLayout).childCount < 2) {
                    getViewById(R.id.qib_save).visibility = View.GONE
                }
            }
            view.findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
                // Pauses every other playing row and resets its icon, so only one preview plays at
                // a time.
                mergeList.forEachIndexed { index, mergeModel ->
                    if (mergeModel != model && mergeModel.mediaPlayer?.isPlaying == true) {
                        mergeModel.mediaPlayer?.pause()
                        (getViewById(R.id.ll_music_list) as LinearLayout).getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play1)
                    }
                }
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play1)
                } else {
                    model.mediaPlayer?.start()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_pause1)
                }
            }
            view.findViewById<SeekBar>(R.id.sb_volume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress 0–100 maps to a gain. For example, 80 becomes 0.8 and is later
                    // written as the filter volume=0.8.
                    model.volume = (progress / 100f)
                    view.findViewById<TextView>(R.id.tv_volume_p1).text = "$progress%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            (getViewById(R.id.ll_music_list) as LinearLayout).addView(view)
        }
        if ((getViewById(R.id.ll_music_list) as LinearLayout).childCount < 2) {
            getViewById(R.id.qib_save).visibility = View.GONE
        } else {
            getViewById(R.id.qib_save).visibility = View.VISIBLE
        }
    }

    private fun bindListeners() {
        // 选择器 -> 作为选择器的回调
        val contract = registerForActivityResult(PickerMediaContract(), object: ActivityResultCallback<PickerMediaResult?> {
            override fun onActivityResult(result: PickerMediaResult?) {
                // A pick replaces the whole selection. All old players are released and mergeList
                // is rebuilt from the new mediaList.
                if (result!!.isPicker) {
                    mediaList.clear()
                    mediaList.addAll(result.getResultData())
                    mergeList.forEach { it.mediaPlayer?.release() }
                    mergeList.clear()
                    mediaList.forEach {
                        mergeList.add(MergeModel(it))
                    }
                    buildMusicList()
                }
            }
        })

        // 添加合并文件
        getViewById(R.id.ll_add_music).setOnClickListener {
            // Allows at most two audio files and passes the current mediaList so the picker shows
            // what is already chosen.
            contract.launch(PickerMediaParameter().audio().max(2).pickerData(mediaList))
        }

        // 合并文件音频
        getViewById(R.id.qib_save).setOnClickListener {
            // isProblem stays true only if every segment spans at least 1000 ms. For example, a
            // crop from 0 to 800 shows the minimum-length tip instead of saving.
            var isProblem = true
            for (model in mergeList) {
                if (model.endTime - model.startTime < 1000) {
                    isProblem = false
                    break
                }
            }
            if (isProblem) {
                // Merging waits for the permission grant and an ad request. The work itself starts
                // in onAdFinished.
                PermissionHelper.requestPermissions(this, object : PermissionHelper.GrantedCallback {
                    override fun onGranted() {
                        requestAd()
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            } else {
                showTimedInfoTip(getViewById(R.id.topbar), "裁剪时长最短1秒钟")
            }
        }
    }

    // 开始合并：清空临时文件列表后从第一段开始处理
    private fun startMergeAll() {
        // Shows a dialog that cannot be cancelled and clears pathList so a repeated save does not
        // join temp files from an earlier run.
        showTipNotCancelable(workingTip)
        pathList.clear()
        mergeSegment(0)
    }

    // 按裁剪区间和音量逐段导出临时文件，全部完成后再拼接
    private fun mergeSegment(index: Int) {
        // Temp files are named by segment index, so the first segment becomes temp0.mp3 in
        // tempDir.
        val path = App.getContext().tempDir + "/temp" + index + ".mp3"
        val model = mergeList[index]
        val rxFFmpegCommandList = RxFFmpegCommandList()
        rxFFmpegCommandList.append("-i");
        rxFFmpegCommandList.append(model.mediaModel.path)
        rxFFmpegCommandList.append("-ss");
        // -ss and -t take whole seconds through integer division. For example, startTime 2500 and
        // endTime 7900 give -ss 2 -t 5.
        rxFFmpegCommandList.append((model.startTime / 1000).toString());
        rxFFmpegCommandList.append("-t");
        rxFFmpegCommandList.append(((model.endTime - model.startTime) / 1000).toString());
        rxFFmpegCommandList.append("-af");
        rxFFmpegCommandList.append("volume=${model.volume}")
        rxFFmpegCommandList.append(path);

        // Chains the exports: each finish records its path, then either starts the next index or,
        // after the last one, the concat. An error dismisses the dialog and ends the chain.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                pathList.add(path)
                if (index + 1 >= mergeList.size) {
                    concatSegments()
                } else {
                    mergeSegment(index + 1)
                }
            }
            override fun onCancel() {
                println("Merge-change-onCancel")
            }
            override fun onError(message: String?) {
                dismissTipDialog()
                showTimedFailTip(getViewById(R.id.topbar), "音频有误或已被处理过！")
            }
            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(rxFFmpegCommandList.build()).subscribe(subscriber)
    }

    /**
     * Holds only the most recent FFmpeg subscriber, since each step replaces it. onDestroy
     * disposes the run that is active.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    override fun onDestroy() {
        super.onDestroy()
        mergeList.forEach { it.mediaPlayer?.release() }
        subscriber?.dispose()
    }

    // 用 concat 协议拼接各段临时文件，结束后删除临时文件
    protected open fun joinCommand(path: String): RxFFmpegCommandList {
        val rxFFmpegCommandList = RxFFmpegCommandList()
        rxFFmpegCommandList.append("-i");
        val buffer = StringBuffer()
        buffer.append("concat:")
        for(_path in pathList) {
            buffer.append(_path)
            buffer.append("|")
        }
        // Drops the trailing separator. For example, [a.mp3, b.mp3] gives "concat:a.mp3|b.mp3".
        // pathList is non-empty here because concatSegments only runs after at least one segment
        // finished.
        rxFFmpegCommandList.append(buffer.toString().substring(0, buffer.length - 1))
        // Copies the audio stream of the joined temp MP3s without re-encoding it.
        rxFFmpegCommandList.append("-acodec")
        rxFFmpegCommandList.append("copy")
        rxFFmpegCommandList.append(path);
        return rxFFmpegCommandList
    }

    // Runs the join command into a timestamp-named MP3 in the music directory, then deletes the temp files
    private fun concatSegments() {
        val dirPath = App.getContext().musicDir
        // The output is a timestamp-named MP3 directly inside musicDir.
        val path = dirPath + "/" + FileUtils.createTimestampName() + ".mp3"
        val rxFFmpegCommandList = joinCommand(path)

        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Temp files are deleted off the main thread. UI work then goes back to the main
                // thread before the activity finishes.
                thread {
                    for (_path in pathList) {
                        FileUtils.deleteFile(_path)
                    }
                    runOnUiThread {
                        dismissTipDialog()
                        MediaQuery.scanMediaFile(context, path)
                        // Shows the path relative to /storage/emulated/0/. For example,
                        // /storage/emulated/0/Music/x.mp3 is shown as Music/x.mp3, and any other
                        // location shows an empty path.
                        val dirPath = if (path.startsWith("/storage/emulated/0/")) {
                            path.replace("/storage/emulated/0/", "")
                        } else {
                            ""
                        }
                        Toast.makeText(this@MergeActivity, "保存路径：$dirPath", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
            override fun onCancel() {
                println("Merge-onCancel")
            }
            override fun onError(message: String?) {
                // On failure, the temp files are removed in the background while the failure tip
                // shows at the same time. The output is not scanned.
                thread {
                    for (_path in pathList) {
                        FileUtils.deleteFile(_path)
                    }
                }
                dismissTipDialog()
                showTimedFailTip(getViewById(R.id.topbar), "音频有误或已被处理过！")
            }
            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(rxFFmpegCommandList.build()).subscribe(subscriber)
    }

    override fun onPause() {
        super.onPause()
        // Pauses any preview when the screen is left. The row index matches the mergeList index,
        // so the right play icon is reset.
        mergeList.forEachIndexed { index, model ->
            if (model.mediaPlayer?.isPlaying == true) {
                model.mediaPlayer?.pause()
                (getViewById(R.id.ll_music_list) as LinearLayout).getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    /**
     * The first call for an id runs findViewById and later calls return the cached view. It
     * therefore suits views that live as long as the activity, which is why row controls use
     * view.findViewById instead.
     */
    fun getViewById(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
