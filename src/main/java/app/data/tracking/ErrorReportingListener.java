package app.data.tracking;

import androidx.annotation.NonNull;

import f.c.a.d.p.d_2;

/**
 * Prints the stack trace, then passes the exception on. The constructor argument is ignored.
 */
public class ErrorReportingListener implements d_2 {
    public ErrorReportingListener(LogActivityParser self) {
    }

    @Override
    public void c(@NonNull Exception e) {
        e.printStackTrace();
        f.c.c.o.e_2.a().b(e);
    }
}
