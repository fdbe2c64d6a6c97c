// Stand-in for AndroidX appcompat's androidx.appcompat.app.AlertDialog (obfuscated d.b.k.k): it is a real
// AlertDialog; a(int, CharSequence, OnClickListener) is setButton. Its Builder (k.a) keeps what it is given
// and a() (create) makes the dialog with it.
package d.b.k;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class k extends AlertDialog {

    protected k(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** setButton */
    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    /** AlertDialog.Builder */
    public static class a {
        private final Context context;
        private final int themeResId;
        private CharSequence message;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public a(Context context) {
            this(context, 0);
        }

        public a(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public a setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public a setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** create */
        public k a() {
            k dialog = new k(context, themeResId);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }
    }
}
