package com.applesignin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

/**
 * Stand-in for the sign-in-with-Apple library's service. Apple's sign-in page can't be reached here, so show()
 * asks for the user's first name, last name and e-mail in a plain dialog. OK reports them through the callback
 * as a signed-in user (its identity token stands for that e-mail address, so the same address signs in as the
 * same Apple user again); Cancel, or leaving the dialog, reports cancel.
 */
public class SignInWithAppleService {

    private final FragmentManager fragmentManager;
    private final String fragmentTag;
    private final SignInWithAppleConfiguration configuration;
    private final SignInWithAppleCallback callback;

    public SignInWithAppleService(FragmentManager fragmentManager, String fragmentTag,
                                  SignInWithAppleConfiguration configuration, SignInWithAppleCallback callback) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        // The configuration is kept but never read here, while the library builds Apple's
        // authorization page from its client id, redirect URI, response type and scope.
        this.configuration = configuration;
        this.callback = callback;
    }

    public void show() {
        SignInDialogFragment fragment = new SignInDialogFragment();
        fragment.callback = callback;
        fragment.show(fragmentManager, fragmentTag);
    }

    /** The dialog: three fields, OK and Cancel. */
    public static class SignInDialogFragment extends DialogFragment {

        SignInWithAppleCallback callback;
        private boolean reported;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout form = new LinearLayout(requireContext());
            form.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            form.setPadding(pad, pad / 2, pad, 0);
            EditText first = field(form, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            EditText last = field(form, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            EditText email = field(form, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Sign in with Apple")
                    .setView(form)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        String address = email.getText().toString().trim();
                        SignInWithAppleResult.User user = new SignInWithAppleResult.User(
                                new SignInWithAppleResult.Name(first.getText().toString().trim(),
                                        last.getText().toString().trim()), address);
                        report(() -> callback.onSignInWithAppleSuccess("stand-in-authorization",
                                "stand-in-apple-id:" + address.toLowerCase(Locale.ROOT), user));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> report(() -> callback.onSignInWithAppleCancel()))
                    .create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            report(() -> callback.onSignInWithAppleCancel());
        }

        private void report(Runnable outcome) {
            if (!reported && callback != null) {
                reported = true;
                outcome.run();
            }
        }

        private EditText field(LinearLayout form, String hint, int variation) {
            EditText text = new EditText(requireContext());
            text.setHint(hint);
            text.setSingleLine(true);
            text.setInputType(InputType.TYPE_CLASS_TEXT | variation);
            form.addView(text);
            return text;
        }
    }
}
