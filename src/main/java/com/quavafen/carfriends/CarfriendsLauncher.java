/*
 * Starts the note detail or group note list screen with a single long id extra.
 */
package com.quavafen.carfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavafen.carfriends.groupnotelist.GroupNoteListActivity;
import com.quavafen.carfriends.notedetail.NoteDetailActivity;

/**
 * Opens a note or a group's notes from any car-friends screen; a context that is no activity
 * starts the screen in a new task.
 */
public final class CarfriendsLauncher {

    private CarfriendsLauncher() {
    }

    public static void openNote(Context context, long noteId) {
        open(context, NoteDetailActivity.class, "key_note_id", noteId);
    }

    public static void openGroup(Context context, long groupId) {
        open(context, GroupNoteListActivity.class, "key_group_id", groupId);
    }

    private static void open(Context context, Class<? extends Activity> screen, String key, long id) {
        Intent intent = new Intent(context, screen);
        // The id is stored as a long under the given key.
        intent.putExtra(key, id);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
