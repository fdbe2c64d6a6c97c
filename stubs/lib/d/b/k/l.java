// Stand-in for AndroidX appcompat's androidx.appcompat.app.AppCompatActivity (obfuscated d.b.k.l): it is a
// real AppCompatActivity; a() is getLifecycle.
package d.b.k;

import androidx.appcompat.app.AppCompatActivity;

public class l extends AppCompatActivity {

    /** getLifecycle */
    public d.l.e a() {
        return new d.l.e(getLifecycle());
    }
}
