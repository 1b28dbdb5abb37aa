/*
 * Hosts a trimming view for a video whose path comes from the launching intent, and returns the
 * trimmed video to the caller. onCreate sets up the view, and the view later calls back getResult
 * with the output URI or null, or calls cancelAction.
 */
package com.quadetra

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quadetra.interfaces.OnTrimVideoListener

class VideoTrimmerActivity : AppCompatActivity(),OnTrimVideoListener {
    private lateinit var mVideoTrimmer : VideoTrimmerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trimmer)

        // Without extras the path falls back to an empty string; a missing key yields null
        var path = intent.extras.let { if (it != null) it.getString("EXTRA_VIDEO_PATH") else "" }
        mVideoTrimmer = findViewById(R.id.video_frame_time_line)

        if (path != null){
            mVideoTrimmer.setMaxDuration(100)
            mVideoTrimmer.setOnTrimVideoListener(this)
            mVideoTrimmer.setVideoURI(Uri.parse(path))
        }else{
            Toast.makeText(this, "Unable to upload selected video", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun getResult(uri: Uri?) {
        // A null URI leaves the activity open, so the user can try trimming again.
        if (uri == null){
            Toast.makeText(this, "Trimming Failed Please try again.", Toast.LENGTH_SHORT).show()
        }else{
            var intent = Intent()
            intent.data = uri
            // The caller reads the trimmed video's URI from the result intent's data.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun cancelAction() {
        // The view is destroyed before the activity finishes on cancel.
        mVideoTrimmer.destroy()
        finish()
    }
}
