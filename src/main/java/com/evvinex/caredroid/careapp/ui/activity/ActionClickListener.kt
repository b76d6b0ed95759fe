/*
 * Handles clicks on the photo viewer's controls and picks the action by an integer kind. One kind
 * copies the photo the activity's pager is showing into the downloads folder under a fixed name,
 * then sends that copy through a share intent. The other runs the activity's back handling. The
 * target is held untyped and is cast to PhotoViewActivity on each click.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Intent
import android.view.View

import com.evvinex.caredroid.ktx.toast

import com.evvinex.caredroid.careapp.content.manager.DownloadManager
import com.evvinex.caredroid.careapp.utils.PlatformUtils

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileUtils

class ActionClickListener(internal val kind: Int, // Action to perform: 0 shares the current photo, 1 goes back
                          internal val `object`: Any // Object to execute action on
) : View.OnClickListener {

    override fun onClick(v: View) {
        when(kind) {
            // Every share writes to the same file name, so any earlier copy is deleted first. An
            // IOException from the copy shows a toast instead of sharing.
            0 -> try {
                val photoViewActivity = `object` as PhotoViewActivity

                // Get current active file from current view page item and copy it to the downloads folder
                val photoPagerAdapter = photoViewActivity.pagerAdapter
                val uris: List<String> = photoPagerAdapter.uris
                // The pager's current index picks the entry in the adapter's uri list, read as a
                // local file path; for example, item 2 of three paths copies the third file.
                val selectedFile = File(uris[photoViewActivity.viewPager.currentItem])
                val downloadsFolder = DownloadManager.getDownloadsFolder(photoViewActivity)
                val downloadFile = File(downloadsFolder, "photoview_share.jpg")
                if (downloadFile.exists())
                    downloadFile.delete()
                FileUtils.copyFile(selectedFile, downloadFile)

                // start share intent
                val fileShareUri = PlatformUtils.getShareUri(photoViewActivity, downloadFile)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/jpeg"
                intent.putExtra(Intent.EXTRA_SUBJECT, "photoview_share.jpg")
                intent.putExtra(Intent.EXTRA_STREAM, fileShareUri)
                // The app that receives the intent gets read access to the shared uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                photoViewActivity.startActivity(intent)
            } catch (exception: IOException) {
                (`object` as PhotoViewActivity).toast("Failed to share file")
            }

            1 -> (`object` as PhotoViewActivity).onBackPressed()
            else -> throw NullPointerException()
        }
    }
}
