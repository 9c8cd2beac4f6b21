package com.taltarex.yoidz.rings.activity

import io.microshow.rxffmpeg.RxFFmpegCommandList

/**
 * Mixes the picked tracks, each cropped and set in volume as in MergeActivity, into one MP3 as
 * long as the longest track.
 */
class MixActivity : MergeActivity() {

    override val screenTitle = "混音"
    override val workingTip = "混音中"

    override fun joinCommand(path: String): RxFFmpegCommandList {
        val commandList = RxFFmpegCommandList()
        for (segment in pathList) {
            commandList.append("-i")
            commandList.append(segment)
        }
        commandList.append("-filter_complex")
        commandList.append("amix=inputs=${pathList.size}:duration=longest")
        commandList.append(path)
        return commandList
    }
}
