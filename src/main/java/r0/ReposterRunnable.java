package r0;

/**
 * Run half a second after the first resume, when the app would install its baseline profile. No
 * profile ships with this build (ProfileInstallReceiver answers so), so the run only records that
 * the moment came.
 */
public final class ReposterRunnable implements Runnable {
    public static volatile boolean ran;

    @Override
    public void run() {
        ran = true;
    }
}
