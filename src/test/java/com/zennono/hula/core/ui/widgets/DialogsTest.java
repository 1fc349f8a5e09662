package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.zennono.hula.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift-spend prompt hands its "don't ask again today" box to the caller only on confirm; the
 * birthday picker returns the picked date in the format it was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    @Test
    public void confirmHandsOnTheBoxAndCancelHandsOnNothing() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<Boolean> answers = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // The box starts checked and is unchecked before confirm, so the answer shows the box's
        // state at confirm time, not its initial one.
        dialog.setChecked(true);
        dialog.setConfirmListener(answers::add);

        dialog.show();
        dialog.findViewById(R.id.confirm_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Cancel dismisses without calling the listener at all.
        assertEquals(0, answers.size());

        // The same dialog is shown again after a cancel.
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.confirm_check_cb)).setChecked(false);
        dialog.findViewById(R.id.confirm_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // False: the box as it stood when OK was pressed.
        assertEquals(false, answers.get(0));
    }

    @Test
    public void datePickerAnswersInTheGivenFormatOnlyOnConfirm() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String[] picked = new String[1];
        // Confirming without touching the picker must give back the same date, written in the same
        // "dd/MM/yyyy" form.
        DateDialog dialog = new DateDialog(activity)
                .setDate("15/06/2000", "dd/MM/yyyy")
                .setListener(date -> picked[0] = date);

        dialog.show();
        dialog.findViewById(R.id.date_picker_cancel_tv).performClick();
        // Cancel leaves the listener uncalled, so nothing is written.
        assertNull(picked[0]);

        dialog.show();
        dialog.findViewById(R.id.date_picker_confirm_tv).performClick();
        assertEquals("15/06/2000", picked[0]);
    }
}
