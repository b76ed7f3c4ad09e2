/*
 * onCreate picks the system request from key_permission_type and launches it. Its result, or any
 * failure to launch, ends in release, which counts down the matching latch of the task found
 * through key_task_id. The waiting task is therefore always released, and for deletes it also
 * learns whether the user agreed.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import app.base.PendingFlags;
import app.storage.op.CancelSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 11+ consent for a file task (key_task_id). key_permission_type 0 asks for all-files
 * access and releases manageStorageLatch; 1 asks to delete the Uris handed over as
 * "key_scope_delete_uris", sets deleteGranted from the answer and releases deleteScopeLatch.
 */
public class ActivityScopeAccredit extends Activity {
    public static final int REQUEST_MANAGE_STORAGE = 1;
    public static final int REQUEST_DELETE = 2;

    /**
     * Read before the saved-state check, so a recreated instance still releases the right latch.
     */
    public int permissionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionType = getIntent().getIntExtra("key_permission_type", 0);
        // After recreation the request is already showing; its result comes back to this new
        // instance.
        if (savedInstanceState != null) {
            return;
        }
        try {
            if (permissionType == 0) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_MANAGE_STORAGE);
            } else {
                // A missing cache entry becomes an empty list, so createDeleteRequest still gets a
                // non-null collection.
                List<Uri> uris = (List<Uri>) PendingFlags.takeCached("key_scope_delete_uris", true);
                if (uris == null) {
                    uris = new ArrayList<>();
                }
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uris);
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_DELETE, null, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch counts as refused: deleteGranted becomes false for type 1, and the
            // latch is released either way.
            release(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MANAGE_STORAGE || requestCode == REQUEST_DELETE) {
            // RESULT_OK means consent. For type 0 the value is not stored; only the latch is
            // released.
            release(resultCode == RESULT_OK);
        }
    }

    public void release(boolean granted) {
        CancelSignal task = CancelSignal.getTask(getIntent().getIntExtra("key_task_id", 0));
        if (task != null) {
            if (permissionType == 0) {
                if (task.manageStorageLatch != null) {
                    task.manageStorageLatch.countDown();
                }
            } else {
                task.deleteGranted = granted;
                if (task.deleteScopeLatch != null) {
                    task.deleteScopeLatch.countDown();
                }
            }
        }
        finish();
    }
}
