/*
 * Lets the user pick local pictures, videos or audio and returns the chosen items to the caller.
 * initView reads the options parcelable, or uses defaults when it is absent. It builds the adapter
 * with any preselected items, sets up a four-column grid, then requests the
 * MANAGE_EXTERNAL_STORAGE permission. Once access is granted, dispatchMediaLoad runs the
 * MediaQuery call that matches the type, and each callback fills the adapter and updates the empty
 * view. On denial a guidance view links to the system permission page, and onSystemPermissionBack
 * retries the load from there.
 */
package com.taltarex.yoidz.rings.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.taltarex.yoidz.rings.R
import com.taltarex.yoidz.rings.ads.BaseAdActivity
import com.taltarex.yoidz.rings.adapters.MediaPickerAdapter
import com.taltarex.yoidz.rings.entity.MediaModel
import com.taltarex.yoidz.rings.entity.PickerMediaParameter
import com.taltarex.yoidz.rings.media.MediaQuery
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Picker media activity
 *
 * 首先申请储存权限，没有授权进行引导用户进行授权
 *
 * 授权后按类型加载媒体资源
 *
 * 加载后显示媒体列表，没有媒体资源时显示空视图
 */
class PickerMediaActivity : BaseAdActivity() {
  private lateinit var title: String
  private lateinit var pickerMediaParameter: PickerMediaParameter
  private lateinit var adapter: MediaPickerAdapter

  override fun getLayoutId(): Int = R.layout.activity_picker_media

  override fun initView() {
    findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
    findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton(
      "确定",
      R.id.top_bar_right_text
    )
      .setOnClickListener { confirmSelection() }

    // 构建配置
    pickerMediaParameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()

    // The noun chosen here is reused in the title bar, tips and empty view; any type other than
    // picture or video is treated as audio.
    title = when (pickerMediaParameter.type) {
      PickerMediaParameter.TYPE_PICTURE -> "图片"
      PickerMediaParameter.TYPE_VIDEO -> "视频"
      else -> "音频"
    }

    findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择$title")

    // 初始化选中集合
    val initialSelected = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
    // The grid data always starts empty until a query returns; a non-empty incoming selection is
    // passed so those items begin selected.
    adapter = if (initialSelected.isNullOrEmpty()) {
      MediaPickerAdapter(ArrayList(), pickerMediaParameter.max)
    } else {
      MediaPickerAdapter(
        ArrayList(),
        pickerMediaParameter.max,
        initialSelected
      )
    }

    // Runs when the adapter refuses a pick beyond max; pictures use the counter 张 and others 个, so
    // max 9 pictures shows 最多9张图片.
    adapter.setSelectLimitListener {
      val unit = if (this.pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
      this.showTimedInfoTip(
        findViewById(R.id.topBar),
        "最多${this.pickerMediaParameter.max}$unit${this.title}"
      )
    }

    // Disabling change animations avoids the cross-fade when one cell is rebound after a selection
    // toggle.
    findViewById<RecyclerView>(R.id.recyclerPickerMedia).run {
      layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
      adapter = this@PickerMediaActivity.adapter
      (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    with(XXPermissions.with(this)) {
      permission("android.permission.MANAGE_EXTERNAL_STORAGE")
      request(object : OnPermissionCallback {
        // A partial grant (all false) is handled the same as a denial.
        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
          if (all) dispatchMediaLoad()
          else requestStoragePermission()
        }

        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
          requestStoragePermission()
        }
      })
    }

  }

  private fun showEmptyState() {
    // Only the non-empty branch sets the list visible; the empty branch leaves its visibility
    // unchanged.
    if (adapter.itemCount > 0) {
      findViewById<QMUIEmptyView>(R.id.emptyView).hide()
      findViewById<RecyclerView>(R.id.recyclerPickerMedia).visibility = View.VISIBLE
    } else {
      findViewById<QMUIEmptyView>(R.id.emptyView).show(false, "暂无${title}", null, null, null)
    }
  }

  private fun loadAudio() {
    MediaQuery.queryAudio(this, object : MediaQuery.ResultCallback {
      override fun onResult(audios: ArrayList<MediaModel>) {
        adapter.setNewData(audios)
        showEmptyState()
      }
    })
  }

  /**
   * Reached from the grant callback and after returning from system settings; each load replaces
   * the adapter data.
   */
  private fun dispatchMediaLoad() {
    when (pickerMediaParameter.type) {
      PickerMediaParameter.TYPE_PICTURE -> loadImages()
      PickerMediaParameter.TYPE_VIDEO -> loadVideos()
      else -> loadAudio()
    }
  }

  private fun loadImages() {
    MediaQuery.queryImages(this, object : MediaQuery.ResultCallback {
      override fun onResult(images: ArrayList<MediaModel>) {
        adapter.setNewData(images)
        showEmptyState()
      }
    })
  }

  private fun loadVideos() {
    MediaQuery.queryVideos(this, object : MediaQuery.ResultCallback {
      override fun onResult(videos: ArrayList<MediaModel>) {
        adapter.setNewData(videos)
        showEmptyState()
      }
    })
  }

  private fun confirmSelection() {
    // 获取选中列表
    val selected = adapter.getSelectedMedia()
    // 校验最小数量限制
    if (selected.isEmpty()) {
      // An empty selection is rejected even when min is zero or below.
      this.showTimedInfoTip(findViewById(R.id.topBar), "请选择$title")
      return
    }
    val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
    // For example, with min 3 and two pictures chosen, the tip reads 最少3张图片 and the screen stays
    // open.
    if (selected.size < pickerMediaParameter.min) {
      this.showTimedInfoTip(
        findViewById(R.id.topBar),
        "最少${pickerMediaParameter.min}$unit$title"
      )
      return
    }
    // 返回结果
    val resultIntent = Intent().apply { putExtra("PickerMediaOptions", selected) }
    // The result code comes from PickerMediaParameter, and the selected list travels under the
    // PickerMediaOptions key.
    setResult(PickerMediaParameter.RESULT_OK, resultIntent)
    finish()
  }

  override fun onSystemPermissionBack() {
    super.onSystemPermissionBack()
    // Loading restarts only if access was granted in settings; otherwise the guidance view stays
    // shown.
    if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
      findViewById<QMUIEmptyView>(R.id.emptyView).show(true, "正在加载...", null, null, null)
      dispatchMediaLoad()
    }
  }

  /** 显示存储权限引导 */
  private fun requestStoragePermission() {
    // The button opens the system permission page; coming back from it triggers
    // onSystemPermissionBack.
    findViewById<QMUIEmptyView>(R.id.emptyView).show(
      false,
      "未授予访问存储权限，无法访问本地${title}！",
      "",
      "去授权",
      object : View.OnClickListener {
        override fun onClick(v: View?) {
          XXPermissions.startPermissionActivity(
            this@PickerMediaActivity,
            "android.permission.MANAGE_EXTERNAL_STORAGE"
          )
        }
      })
  }
}
