/*
 * Handles the gate's send button. Blank input and a wrong code each show a toast and stop. A
 * matching code opens the hide-categories screen chosen by device type.
 */
package app.valvatra.controller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideCatActivity;
import com.media.valvatra.HideMobileCatActivity;
import com.media.valvatra.HomeActivity;

/**
 * "Send" button on the Hide Categories password gate. Validates the entered
 * code against {@link AppConfig#parentPassword} and on success routes TV and
 * tablet devices to {@link HideCatActivity}, phones to {@link HideMobileCatActivity}.
 */
public class ParentPasswordClickListener implements View.OnClickListener {
    public final ParentPasswordFragment fragment;
    public final EditText passwordField;

    public ParentPasswordClickListener(ParentPasswordFragment fragment, EditText passwordField) {
        this.fragment = fragment;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(View view) {
        // Both checks on the field's text run before the comparison, so empty input gets the short
        // toast rather than the wrong-password one.
        if (LogMessageBuilder.textEquals(passwordField, "") || LogMessageBuilder.isTextBlank(passwordField)) {
            Toast.makeText(fragment.getActivity(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact and case-sensitive with no trimming, so surrounding spaces count
        // as a mismatch.
        if (!passwordField.getText().toString().equals(AppConfig.parentPassword)) {
            Toast.makeText(fragment.getActivity(), "Please enter correct parent password", Toast.LENGTH_LONG).show();
            return;
        }

        // The TV test uses the density the fragment stored in onCreateView, which has already run
        // by the time its button can be clicked.
        boolean isTV = HomeActivity.isTvDevice(
                (UiModeManager) fragment.getActivity().getSystemService(Context.UI_MODE_SERVICE),
                fragment.displayMetrics.densityDpi);
        // The field is not cleared and the fragment stays, so coming back shows the gate with the
        // code still entered.
        if (isTV) {
            fragment.startActivity(new Intent(fragment.getActivity(), HideCatActivity.class));
        } else if (fragment.isTablet) {
            fragment.startActivity(new Intent(fragment.getActivity(), HideCatActivity.class));
        } else {
            fragment.startActivity(new Intent(fragment.getActivity(), HideMobileCatActivity.class));
        }
    }
}
