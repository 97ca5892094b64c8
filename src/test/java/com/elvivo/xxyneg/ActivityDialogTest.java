/*
 * Checks that ActivityDialog fills its title, content and button texts from intent extras, falls
 * back when they are missing, and reports an OK or cancel click as its result code.
 */
package com.elvivo.xxyneg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDialogTest {

    /**
     * setup runs create, start and resume, so the views exist before the test reads them.
     */
    private ActivityDialog show(Intent intent) {
        return Robolectric.buildActivity(ActivityDialog.class, intent).setup().get();
    }

    @Test
    public void extrasSetTextsAndOkAnswersOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDialog.class)
                .putExtra("title", "T").putExtra("content", "C")
                .putExtra("btn_title_ok", "Go").putExtra("btn_title_cancel", "No");
        ActivityDialog dialog = show(intent);
        assertEquals("T", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("C", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        assertEquals("No", ((Button) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_ok);
        assertEquals("Go", ok.getText().toString());
        ok.performClick();
        // Clicking OK sets the OK result code and finishes the dialog.
        assertEquals(ActivityDialog.DIALOG_RESULTCODE_OK, shadowOf(dialog).getResultCode());
        assertEquals(true, dialog.isFinishing());
    }

    @Test
    public void missingExtrasHideTitleKeepWordsAndCancelAnswersCancel() {
        ActivityDialog dialog = show(new Intent(RuntimeEnvironment.getApplication(), ActivityDialog.class));
        // Without a title extra the title view is gone, the content is empty, and the OK button
        // keeps its built-in label.
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_title).getVisibility());
        assertEquals("", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        assertEquals("确定", ((Button) dialog.findViewById(R.id.btn_ok)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Clicking cancel sets the cancel result code.
        assertEquals(ActivityDialog.DIALOG_RESULTCODE_CANCEL, shadowOf(dialog).getResultCode());
    }
}
