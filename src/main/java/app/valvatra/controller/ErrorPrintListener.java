package app.valvatra.controller;

import com.media.valvatra.MoviesVivaDramaDetailActivity;

/**
 * Error callback that only logs the stack trace. The activity argument is ignored.
 */
public class ErrorPrintListener implements b.b.b.o.a {
    public ErrorPrintListener(MoviesVivaDramaDetailActivity activity) {
    }

    @Override
    public void a(b.b.b.s volleyError) {
        volleyError.printStackTrace();
    }


}
