/*
 * Runs a remote completeUpdate call for the manager's package through its service connection,
 * passing a callback built from the manager and the result source. A RemoteException is logged
 * under the method name, then handed to that source wrapped in a RuntimeException.
 */
package unnamed;

import android.os.RemoteException;

public final class CompleteUpdateTask extends com.google.android.play.core.internal.ah {
    public final com.google.android.play.core.tasks.i completionSource;
    public final String methodName;
    public final AppUpdateService manager;

    @SuppressWarnings("rawtypes")
    public CompleteUpdateTask(AppUpdateService appUpdateService, com.google.android.play.core.tasks.i taskSource, com.google.android.play.core.tasks.i resultSource, String methodName) {
        // taskSource goes only to the superclass, while resultSource is kept separately and is the
        // source that receives the outcome here.
        super(taskSource);
        this.manager = appUpdateService;
        this.completionSource = resultSource;
        this.methodName = methodName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void a() {
        try {
            this.manager.serviceConnection.getService().completeUpdate(AppUpdateService.getPackageName(this.manager), AppUpdateService.getOptions(), new com.google.android.play.core.appupdate.i(this.manager, this.completionSource));
        }  catch (RemoteException e) {
            AppUpdateService.getLogger().error(e, "completeUpdate(%s)", this.methodName);
            this.completionSource.d(new RuntimeException(e));
        }
    }
}
