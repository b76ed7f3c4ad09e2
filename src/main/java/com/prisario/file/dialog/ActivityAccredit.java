/*
 * The screen has no layout. It opens the system tree picker, saves the chosen tree id to
 * preferences and always ends through release. release counts down the waiting task's latch, so
 * that task never stays blocked, whether the picker is cancelled, fails to open or returns a tree.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.storage.op.CancelSignal;
import app.storage.util.PreferenceHolder;

/**
 * Asks for the SD card tree and stores its encoded tree document id as "key_document_uri"
 * (the form SafDocuments builds document Uris from). Whatever the answer, the waiting task
 * (key_task_id) is released through its accreditLatch.
 */
public class ActivityAccredit extends Activity {
    public static final int REQUEST_DOCUMENT_TREE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance does not launch the picker again; the pending result is still
        // delivered to it.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_DOCUMENT_TREE);
            } catch (Exception e) {
                // If no activity can handle the picker intent, the waiting task is released at
                // once.
                release();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOCUMENT_TREE) {
            Uri treeUri = data != null ? data.getData() : null;
            if (resultCode == RESULT_OK && treeUri != null) {
                try {
                    // Taking a persistable grant keeps read and write access to the tree after
                    // restarts. Failure is only logged, and the id is still saved.
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the last path segment is stored, still encoded; for example
                // "/tree/ABCD-1234%3A" becomes "ABCD-1234%3A".
                String path = treeUri.getEncodedPath();
                PreferenceHolder holder = PreferenceHolder.getInstance();
                if (path != null && holder.editor != null) {
                    holder.editor.putString("key_document_uri", path.substring(path.lastIndexOf('/') + 1)).apply();
                }
            }
            release();
        }
    }

    public void release() {
        // A missing task id reads as 0. When no task matches, the activity just finishes.
        CancelSignal task = CancelSignal.getTask(getIntent().getIntExtra("key_task_id", 0));
        if (task != null) {
            task.accreditLatch.countDown();
        }
        finish();
    }
}
