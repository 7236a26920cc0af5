/*
 * Bundles many unrelated background jobs into one Runnable. Each instance stores an integer kind
 * and two untyped slots, payload and target, and run() switches on kind to cast them back and do
 * one job. The jobs include delivering a finished future's outcome to a callback, uploading log
 * files, requesting a device identifier, advancing connection and sign-in steps, completing
 * continuation tasks, notifying task listeners, flushing buffered monitor logs, starting download
 * work and uploading event batches. Callers must pair each kind with the payload and target types
 * its case casts to, or run() fails with a ClassCastException. Kind 25 reuses payload as changing
 * state while it drains a dispatcher's queue, and any kind with no case of its own, negative
 * numbers included, goes to the event-upload default branch.
 */
package app.task;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.apm.insight.CrashType;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.sdk.component.utils.wp;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.crypto.tink.shaded.protobuf.n0_2;
import com.ss.android.downloadlib.activity.JumpKllkActivity;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.downloader.e.dl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import org.json.JSONObject;

import app.account.AccountDataStore;
import app.alog.AlogFileProcessor;
import app.alog.AlogUploadManager;
import app.alog.AlogUploader;
import app.apiclient.ApiClient;
import app.apimanager.ClientConnection;
import app.apimanager.ConnectionCallbackHandler;
import app.apimanager.ConnectionErrorResolver;
import app.apimanager.FailedConnection;
import app.apimanager.ImageLoadTask;
import app.apimanager.LifecycleHost;
import app.apimanager.ListenerContainer;
import app.apimanager.ListenerNotifier;
import app.apimanager.PackageAddedReceiver;
import app.apimanager.SignInHandler;
import app.applink.AppLinkCheckTask;
import app.applink.AppLinkChecker;
import app.availability.AvailabilityChecker;
import app.availability.AvailabilityUtil;
import app.availability.ConnectionStatus;
import app.availability.DownloadDispatcher;
import app.callbacks.CallbackAdapter;
import app.common.BaseEvent;
import app.common.CommonUtils;
import app.common.EventPack;
import app.common.EventSender;
import app.common.TrackedEvent;
import app.components.RetryContext;
import app.components.ViewAttacher;
import app.concurrent.FailureAccessibleFuture;
import app.core.CoreManager;
import app.coroutines.CoroutineExceptions;
import app.coroutines.HandlerDispatcher;
import app.dispatch.BoundedDispatcher;
import app.download.DownloadGlobal;
import app.download.DownloadStarter;
import app.downloadevent.DownloadEvent;
import model.DownloadModel;
import app.downloadutil.DownloadUtils;
import app.futures.FutureUtils;
import app.helpers.DeferredCallback;
import app.helpers.DeviceIdHelper;
import app.holder.DataHolder;
import app.identifier.IdentifierCallback;
import app.insight.AlogProcessCallback;
import app.insight.AlogUploadRequest;
import app.log.DebugLog;
import app.messaging.MessageEvent;
import app.messaging.MessageService;
import app.monitor.CommonLog;
import app.monitor.PendingMonitorLogs;
import app.monitor.ServiceLog;
import app.monitor.SlaLog;
import app.oaid.OaidProvider;
import app.oaid.OaidServiceConnection;
import app.observer.LogFileObserver;
import app.process.ProcessUtils;
import app.serviceinternal.AccountAccessor;
import app.serviceinternal.AccountAccessorProxy;
import app.serviceinternal.AccountAccessorStub;
import app.serviceinternal.Checks;
import app.serviceinternal.ErrorMessages;
import app.serviceinternal.ResolveAccountResult;
import app.signin.SignInResult;
import tasks.CompleteListener;
import app.taskapi.ContinuationTask;
import tasks.FailureListener;
import app.taskapi.ListenerEntry;
import app.taskapi.SimpleTask;
import tasks.SuccessListener;
import app.taskapi.TaskExecutionException;
import app.topics.TopicManager;
import app.vendor.VendorIdHelper;
import app.watch.LogWatcher;

/**
 * Each instance carries exactly one job chosen at construction; only kind 25 hands this same
 * object back to a dispatcher so that it runs again.
 */
public final class TaskRunner implements Runnable {

	/**
	 * Selects the branch in run(); it is final, so an instance always does the same job.
	 */
	public final int kind;
	/**
	 * Not final because drainQueue replaces it with each next Runnable taken from the dispatcher;
	 * for the other kinds it is the job's input.
	 */
	public Object payload;
	/**
	 * The object that owns or receives the job's effect; its type depends on kind.
	 */
	public final Object target;

	/**
	 * Stores the three values as given; the kind must match the types that run() expects in
	 * payload and target.
	 */
	public TaskRunner(int argKind, Object argPayload, Object argTarget) {
		this.kind = argKind;
		this.payload = argPayload;
		this.target = argTarget;
	}

	/**
	 * Fixes kind 1, the log upload: the request becomes payload and the path kept in target is
	 * used only after a successful upload.
	 */
	public TaskRunner(AlogUploadRequest request, CrashType type, String path) {
		this.kind = 1;
		this.payload = request;
		this.target = path;
	}

	/**
	 * Takes target before payload, for call sites that hold the arguments in that order; the
	 * stored fields are the same as with the first constructor.
	 */
	public TaskRunner(Object argTarget, Object argPayload, int argKind, boolean reversedOrder) {
		this.kind = argKind;
		this.target = argTarget;
		this.payload = argPayload;
	}

	@Override
	public String toString() {
		// Kind 0 describes the wrapped callback, every other kind uses the default form.
		if (kind == 0) {
			// Builds a description headed by this class's simple name, then appends the callback
			// as one entry by linking a new DataHolder after helper.third and making it the new
			// tail.
			CoreManager helper = new CoreManager(TaskRunner.class.getSimpleName());
			ResultCallback callback = (ResultCallback)target;
			DataHolder holder = new DataHolder(11, false);
			((DataHolder)helper.third).next = holder;
			helper.third = holder;
			holder.value = callback;
			return helper.toString();
		}
		return super.toString();
	}

	@Override
	public final void run() {
		switch (kind) {
		// Delivers the outcome of the future in payload to the callback; every path calls exactly
		// one of onFailure or onSuccess and then returns.
		case 0: {
			ResultCallback callback = (ResultCallback)target;
			Future future = (Future)payload;
			// Fast path: for futures that expose their failure, a stored FailureValue is read
			// directly and reported, which skips getDoneValue and the exception unwrapping.
			if (future instanceof FailureAccessibleFuture) {
				Throwable cause = null;
				BaseFuture baseFuture = (BaseFuture)future;
				if (baseFuture instanceof TrustedBaseFuture) {
					Object value = baseFuture.value;
					if (value instanceof FailureValue) {
						cause = ((FailureValue)value).exception;
					}
				}
				if (cause != null) {
					callback.onFailure(cause);
					return;
				}
			}
			Object v;
			try {
				// getDoneValue expects a completed future; an ExecutionException is unwrapped so
				// the callback sees the original cause, and any other throwable is passed on as it
				// is.
				v = FutureUtils.getDoneValue(future);
			} catch (ExecutionException e) {
				callback.onFailure(e.getCause());
				return;
			} catch (Throwable t) {
				callback.onFailure(t);
				return;
			}
			callback.onSuccess(v);
			return;
		}
		// Uploads the collected log files only when the app id, device id and process name are all
		// non-empty and the file list has at least one entry; otherwise uploaded stays false.
		case 1: {
			AlogUploadManager.getInstance();
			AlogUploadRequest request = (AlogUploadRequest)payload;
			String appId = request.appId;
			String deviceId = request.deviceId;
			String processName = request.processName;
			List files = request.files;
			boolean uploaded = false;
			if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(processName)
					&& files != null && files.size() != 0) {
				// An upload error is printed and counted as a failed upload, so the debug line
				// below still runs.
				try {
					uploaded = AlogUploader.upload(com.apm.insight.g_2.g.getAlogUploadUrl(), appId, deviceId, processName, files);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			DebugLog.debug("upload ALog " + request.files);

			// Only after a successful upload is the path in target passed to n0_2.B; a failed or
			// skipped upload leaves it alone.
			if(uploaded) {
				n0_2.B((String)target);
			}
			return;
		}
		case 2: {
			((ViewAttacher)target).attachTo((ViewGroup)payload);
			return;
		}
		case 3:
		{
			// Picks one identifier source based on the device; the branches are tried in order, so
			// the first match wins and a device that matches none sends no request.
			OaidProvider provider = (OaidProvider)target;
			Context context = (Context)payload;
			// A null context ends the job without calling the callback.
			if (context == null) return;
			try {
				String manufacturer = Build.MANUFACTURER;
				String freemeLabel;
				String ssuiProduct;

				// Manufacturer names are upper-cased before the comparison, so the letter case
				// that Build.MANUFACTURER reports does not matter.
				if ("ASUS".equals(manufacturer.toUpperCase())) {
					new CoreManager(context, 4).fetchDeviceIdentifier(provider.callback);
				} else if (OaidProvider.isVendorRom()) {
					new CoreManager(context, 5).fetchDeviceIdentifier(provider.callback);
				} else if (OaidProvider.isAlternateVendorRom()) {
					VendorIdHelper helper = new VendorIdHelper();
					helper.connection = new OaidServiceConnection(helper, 4);
					helper.context = context;
					helper.requestId(provider.callback);
				} else if ("ONEPLUS".equals(manufacturer.toUpperCase())) {
					DeviceIdHelper helper = new DeviceIdHelper();
					helper.connection = new OaidServiceConnection(helper, 3);
					helper.context = context;
					helper.requestId(provider.callback);
				} else if ("ZTE".equals(manufacturer.toUpperCase())) {
					new CoreManager(context, 7).fetchDeviceIdentifier(provider.callback);
				} else if ("FERRMEOS".equals(manufacturer.toUpperCase())
						|| !TextUtils.isEmpty(freemeLabel = OaidProvider.getSystemProperty("ro.build.freeme.label"))
						&& freemeLabel.equalsIgnoreCase("FREEMEOS")) {
					new CoreManager(context, 7).fetchDeviceIdentifier(provider.callback);
				} else if ("SSUI".equals(manufacturer.toUpperCase())
						|| !TextUtils.isEmpty(ssuiProduct = OaidProvider.getSystemProperty("ro.ssui.product"))
						&& !ssuiProduct.equalsIgnoreCase("unknown")) {
					new CoreManager(context, 7).fetchDeviceIdentifier(provider.callback);
				} else if ("SAMSUNG".equals(manufacturer.toUpperCase())) {
					IdentifierCallback callback = provider.callback;
					// Binds to the vendor's identifier service only if its package is installed;
					// getPackageInfo throws when it is missing, the catch prints that, and no bind
					// happens.
					String servicePackage = "com.samsung.android.deviceidservice";
					try {
						PackageManager pm = context.getPackageManager();
						pm.getPackageInfo(servicePackage, 0);
						Intent intent = new Intent();
						intent.setClassName(servicePackage,
								"com.samsung.android.deviceidservice.DeviceIdService");
						OaidServiceConnection connection = new OaidServiceConnection();
						connection.callback = callback;
						// BIND_AUTO_CREATE creates the service if it is not running; the
						// connection object carries the callback that receives the result.
						context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable ignored) {}
			return;
		}
		case 4:
		{
			// Handles one connection result; if the manager no longer maps apiKey to a connection,
			// the result is dropped.
			ConnectionStatus result = (ConnectionStatus)payload;
			ConnectionCallbackHandler callbacks = (ConnectionCallbackHandler)target;
			ApiClient client = callbacks.client;
			ClientConnection connection = callbacks.manager.clients.get(callbacks.apiKey);

			if (connection != null) {
				// Status code 0 means success. connected is set first so that a sign-in result
				// handled later by kind 6 sees it and requests the service itself.
				if (result.statusCode == 0) {
					callbacks.connected = true;
					// Clients that need sign-in get the service only once an account accessor is
					// stored; if none is stored yet, kind 6 makes the request when the accessor
					// arrives.
					if (client.requiresSignIn()) {
						if (callbacks.connected) {
							AccountAccessor accessor = callbacks.accountAccessor;
							if (accessor != null) {
								client.getRemoteService(accessor, callbacks.scopes);
							}
						}
					} else {
						try {
							client.getRemoteService(null, client.getSignInScopes());
						} catch (SecurityException e) {
							Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
							client.disconnect("Failed to get service from broker.");
							connection.handleConnectionFailure(new ConnectionStatus(10), null);
						}
					}

				} else {
					// Any nonzero status goes straight to the connection's failure handling.
					connection.handleConnectionFailure(result, null);
				}
			}
			return;
		}
		case 5:
		{
			ListenerContainer container = (ListenerContainer)payload;
			ListenerNotifier notifier = (ListenerNotifier)target;
			Object listener = container.listener;

			// A null listener in the container skips the notification.
			if (listener != null) {
				notifier.notifyListener(listener);
			}
			return;
		}
		case 6:
		{
			// Handles a sign-in response: both the outer status and the resolve-account status
			// must be 0 before the accessor and scopes are stored.
			SignInHandler signIn = (SignInHandler)target;

			SignInResult response = (SignInResult)payload;
			ConnectionStatus status = response.status;
			if (status.statusCode == 0) {
				ResolveAccountResult resolveAccountResponse = response.resolveResult;
				Checks.checkNotNull(resolveAccountResponse);
				ConnectionStatus resultFromResolve = resolveAccountResponse.status;
				if (resultFromResolve.statusCode == 0) {

					ConnectionCallbackHandler callbacks = signIn.callbackHandler;
					IBinder iBinder = resolveAccountResponse.accessorBinder;
					AccountAccessor accessor = null;
					if (iBinder != null) {

						int accessorTypeCode = AccountAccessorStub.typeCode;
						// When the binder lives in this process, queryLocalInterface returns the
						// local object, which is used directly; otherwise calls go through a proxy
						// over the binder.
						IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
						if (localInterface instanceof AccountAccessor) {
							accessor = (AccountAccessor) localInterface;
						} else {
							accessor = new AccountAccessorProxy(iBinder);

						}
					}

					Set scopes = signIn.requiredScopes;

					// A missing accessor or missing scopes is reported as status 4, and nothing
					// partial is stored.
					if (accessor == null || scopes == null) {
						Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());

						callbacks.reportFailure(new ConnectionStatus(4));
					} else {

						callbacks.accountAccessor = accessor;
						callbacks.scopes = scopes;
						// If kind 4 has already marked the handler as connected, the service is
						// requested now; otherwise kind 4 makes the request later with the stored
						// accessor and scopes.
						if (callbacks.connected) {

							ApiClient client = callbacks.client;
							client.getRemoteService(accessor, scopes);
						}
					}
				} else {
					// A resolve failure reports its own status, disconnects and returns early, so
					// the disconnect at the end of this case runs only for the other two paths.
					String statusText = String.valueOf(resultFromResolve);
					Exception exception = new Exception();
					Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(statusText), exception);

					signIn.callbackHandler.reportFailure(resultFromResolve);
					signIn.signInClient.disconnect();
					return;
				}
			} else {
				ConnectionCallbackHandler callbacks = signIn.callbackHandler;
				// An outer failure reports its status as is, without looking at the resolve
				// result.
				callbacks.reportFailure(status);

			}
			// Both full success and an outer failure end by disconnecting the sign-in client.
			signIn.signInClient.disconnect();
			return;
		}
		case 7:
		{
			// Works only while the resolver is started; a failure that arrives otherwise is left
			// untouched. The checks run in order: own resolution intent, availability dialog,
			// status 18, then the manager.
			ConnectionErrorResolver resolver = (ConnectionErrorResolver)target;
			if (resolver.started) {
				FailedConnection failed = (FailedConnection)payload;
				ConnectionStatus status = failed.result;
				// A failure with its own PendingIntent is handed to an activity started with
				// request code 1; the extras carry the pending intent and the failing client id,
				// and ask that the manager not be notified.
				if (status.statusCode != 0 && status.resolution != null) {
					PendingIntent pendingIntent = status.resolution;
					Checks.checkNotNull(pendingIntent);
					int clientId = failed.clientId;
					int activityFlag = GoogleApiActivity.b_3;
					Intent intent = new Intent(resolver.getActivity(), GoogleApiActivity.class);
					intent.putExtra("pending_intent", pendingIntent);
					intent.putExtra("failing_client_id", clientId);
					intent.putExtra("notify_manager", false);
					((LifecycleHost)resolver.host).startActivityForResult(intent, 1);

				} else if (resolver.availability.getResolutionIntent(resolver.getActivity(), status.statusCode, null) != null) {
					// Otherwise, if the availability helper can build a resolution intent for this
					// code, it shows an error dialog instead.
					resolver.availability.showErrorDialog(resolver.getActivity(), (LifecycleHost)resolver.host, status.statusCode, resolver);
				} else if (status.statusCode == 18) {
					// Status 18 shows an indeterminate progress dialog and registers a
					// package-added receiver whose adapter is tied to this runner and the dialog.
					Activity activity = resolver.getActivity();
					ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
					progressBar.setIndeterminate(true);
					progressBar.setVisibility(View.VISIBLE);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setView(progressBar);
					builder.setMessage(ErrorMessages.getMessage(activity, 18));
					builder.setPositiveButton("", null);
					AlertDialog dialog = builder.create();
					AvailabilityChecker.showDialog(activity, dialog, "GooglePlayServicesUpdatingDialog", resolver);
					Context applicationContext = resolver.getActivity().getApplicationContext();
					CallbackAdapter adapter = new CallbackAdapter(4, this, dialog);
					IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
					intentFilter.addDataScheme("package");
					PackageAddedReceiver receiver = new PackageAddedReceiver(adapter);
					int sdkInt = Build.VERSION.SDK_INT;
					// From Android 13 (TIRAMISU), a receiver registered at runtime must declare
					// whether it is exported, so the three-argument overload is used; older
					// versions use the two-argument form.
					if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
						applicationContext.registerReceiver(receiver, intentFilter, sdkInt >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_EXPORTED : 0);
					} else {
						applicationContext.registerReceiver(receiver, intentFilter);
					}
					// The receiver keeps its context so that it can be unregistered later;
					// teardown sets the context back to null.
					receiver.context = applicationContext;
					// If no update is in progress any more, the pending failure is cleared,
					// message 3 goes to the manager's handler, and the dialog and receiver are
					// torn down at once.
					if (!AvailabilityUtil.isUpdating(applicationContext)) {
						resolver.pendingFailure.set(null);
						Handler handler = resolver.manager.handler;
						handler.sendMessage(handler.obtainMessage(3));
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// The context is checked and cleared under the receiver's lock, so once it
						// is null, unregisterReceiver is not called again.
						synchronized (receiver) {
							Context context = receiver.context;
							if (context != null) {
								context.unregisterReceiver(receiver);
							}
							receiver.context = null;
						}
					}
				} else {
					// Any other failure clears the pending failure and passes the status and
					// client id to the manager.
					int clientId = failed.clientId;
					resolver.pendingFailure.set(null);
					resolver.manager.handleFailure(status, clientId);

				}
			}
			return;
		}
		case 8:
		{
			MessageService service = (MessageService)target;
			MessageEvent event = (MessageEvent)payload;
			// Errors from the topic lookup for the service's context are swallowed.
			try {
				TopicManager.getInstance(service.context);
				String topic = event.topic;
				if (!TextUtils.isEmpty(topic)) {
					topic.substring(0, topic.indexOf(".") + 1);
				}
			} catch (Throwable ignored) {}
			return;
		}
		case 9: {
			// Flushes three buffers of pending monitor logs into the monitor in payload, in this
			// order: service logs, common logs, then SLA logs.
			try {
				Collection<ServiceLog> sdkServiceLogList;
				Collection<CommonLog> commonLogList;
				Collection<SlaLog> slaLogList;
				// Each buffer is copied and cleared under its own lock and then reported outside
				// the lock, so producers are not blocked while reporting runs and no entry is
				// reported twice.
				synchronized (((PendingMonitorLogs)target).serviceLogs) {
					sdkServiceLogList = new LinkedList<>(((PendingMonitorLogs)target).serviceLogs);
					((PendingMonitorLogs)target).serviceLogs.clear();
				}
				for (ServiceLog sdkServiceLog: sdkServiceLogList) {
					// Null entries and service logs without a service name are skipped.
					if (sdkServiceLog != null && !TextUtils.isEmpty(sdkServiceLog.serviceName))
						((SDKMonitor)payload).monitorService(sdkServiceLog.serviceName, sdkServiceLog.status, sdkServiceLog.category, sdkServiceLog.metric, sdkServiceLog.duration, sdkServiceLog.extra, sdkServiceLog.extraLog);
				}

				synchronized (((PendingMonitorLogs)target).commonLogs) {
					commonLogList = new LinkedList<>(((PendingMonitorLogs)target).commonLogs);
					((PendingMonitorLogs)target).commonLogs.clear();
				}
				for (CommonLog commonLog: commonLogList) {
					// Null common-log entries are skipped.
					if (commonLog == null) {
						continue;
					}
					((SDKMonitor)payload).monitorCommonLogInternal(commonLog.logType, commonLog.logData, commonLog.extra);
				}

				synchronized (((PendingMonitorLogs)target).slaLogs) {
					slaLogList = new LinkedList<>(((PendingMonitorLogs)target).slaLogs);
					((PendingMonitorLogs)target).slaLogs.clear();
				}
				for (SlaLog slaLog: slaLogList) {
					if (slaLog != null && !TextUtils.isEmpty("api_all"))
						((SDKMonitor)payload).monitorSLA(slaLog.duration, slaLog.sendTime, slaLog.url, slaLog.ip, slaLog.traceCode, slaLog.status, slaLog.extra);
				}
			} catch (Throwable ignored) {
			}
			return;
		}
		case 10: {
			// Hands the payload and the callback in target to the file processor.
			AlogFileProcessor.process(payload, ((AlogProcessCallback)target));
			return;
		}
		case 11: {
			// A canceled antecedent cancels the continuation's task without calling the
			// continuation.
			if (((SimpleTask)payload).canceled) {
				SimpleTask task = ((ContinuationTask)target).task;
				// Completion is claimed under the task lock, so a task that is already complete
				// stays as it is and only the thread that sets complete flushes the listeners.
				synchronized (task.lock) {
					if (task.complete) {
						return;
					}
					task.complete = true;
					task.canceled = true;
				}
				// Listeners are flushed after the lock is released.
				task.listenerQueue.flush(task);
				return;
			}
			ContinuationTask continuation;
			Object result;
			try {
				continuation = (ContinuationTask)target;
				// The continuation receives the antecedent task itself, so it can read the task's
				// result or exception.
				result = continuation.continuation.then((SimpleTask)payload);
			} catch (TaskExecutionException e) {
				// A TaskExecutionException that wraps an Exception is unwrapped, so the task fails
				// with the original exception; a cause that is not an Exception keeps the wrapper.
				if (e.getCause() instanceof Exception) {
					((ContinuationTask)target).task.setException((Exception)e.getCause());
				} else {
					((ContinuationTask)target).task.setException(e);
				}
				return;
			} catch (Exception e) {
				((ContinuationTask)target).task.setException(e);
				return;
			}
			// setResult runs outside the try block, so an exception it throws is not turned into
			// setException.
			continuation.task.setResult(result);
			return;
		}
		case 12: {
			// Reads and calls the complete listener under the entry's lock; a null listener skips
			// the call.
			synchronized(((ListenerEntry)target).lock) {
				CompleteListener listener = (CompleteListener)((ListenerEntry)target).listener;
				if (listener != null) {
					listener.onComplete(((SimpleTask)payload));
					return;
				}
			}
			return;
		}
		case 13: {
			synchronized(((ListenerEntry)target).lock) {
				FailureListener listener = (FailureListener)((ListenerEntry)target).listener;
				if (listener != null) {
					SimpleTask task = (SimpleTask)payload;
					Exception exception;
					// The exception is read under the task's lock, and checkNotNull requires the
					// task to hold one when this runs.
					synchronized (task.lock) {
						exception = task.exception;
					}
					Checks.checkNotNull(exception);
					listener.onFailure(exception);
					return;
				}
			}
			return;
		}
		case 14: {
			synchronized(((ListenerEntry)target).lock) {
				SuccessListener listener = (SuccessListener)((ListenerEntry)target).listener;
				if (listener != null) {
					// getResult is called while the entry's lock is held, and its value goes
					// straight to the success listener.
					Object result = ((SimpleTask)payload).getResult();
					listener.onSuccess(result);
				}
			}
			return;
		}
		case 15: {
			// Only the main process watches the log directory. Any earlier observer is stopped
			// before it is replaced, so this code never leaves two observers watching.
			if (ProcessUtils.isMainProcess(com.apm.insight.g_2.a)) {
				String logDirPath = ((String)payload);
				com.apm.insight.d listener = (com.apm.insight.d)target;
				FileObserver previous = LogWatcher.observer;
				if (previous != null) {
					previous.stopWatching();
				}
				// The directory path is passed both as the watched path and as a second argument
				// to the observer.
				LogWatcher.observer = new LogFileObserver(logDirPath, listener, logDirPath);
				LogWatcher.observer.startWatching();
			}
			return;
		}
		case 16: {
			com.ss.android.socialbase.downloader.i.z_2 settings = ((com.ss.android.socialbase.downloader.i.z_2)
					payload);
			// The toast text comes from the settings key, with the built-in string as fallback
			// when the key is not set.
			String text = (settings.z("no_enough_space_toast_text",
					"\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u540e\u518d\u8bd5"));
			// The toast is shown through the shared UI handler, with the download event in target.
			DownloadGlobal.getUiHandler().showToast(2, DownloadGlobal.getContext(), ((DownloadEvent)target), text, null, 0);
			return;
		}
		case 17: {
			// Computes getMd5 of the payload string and, if the result is non-empty, saves it in
			// private storage keyed by the model id as text; for example, id 42 is stored under
			// "42".
			String md5 = DownloadUtils.getMd5((String)payload);
			if (!TextUtils.isEmpty(md5)) {
				com.bytedance.sdk.openadsdk.ats.a_2.z(DownloadGlobal.getContext(), "sp_ttdownloader_md5", Context.MODE_PRIVATE)
						.edit().putString(String.valueOf(((DownloadModel)target).id), md5).apply();
			}
			return;
		}
		case 18: {
			VendorIdHelper helper = ((VendorIdHelper)target);
			// Starts the download only if the helper has not started one yet, marking it started
			// before calling start.
			if (!helper.started.get()) {
				helper.started.set(true);
				((DownloadStarter)payload).start();
			}
			return;
		}
		case 19: {
			DownloadModel model = (DownloadModel)payload;
			try {
				// dispatching is true only while dispatch runs; finally clears it even when
				// dispatch throws, and the exception goes to wp.z.
				model.dispatching = true;
				DownloadDispatcher.dispatch((DownloadDispatcher)target, model);
			} catch (Exception e) {
				wp.z(e);
			}finally {
				model.dispatching = false;
			}
			return;
		}
		case 20: {
			((Context)payload).startActivity((Intent)target);
			return;
		}
		case 21: {
			((JumpKllkActivity)payload).startActivity((Intent)target);
			return;
		}
		case 22: {
				CallbackAdapter callback = ((CallbackAdapter)target);
				DownloadModel model = ((DownloadModel)payload);
				// Reports through the callback whether an app link brought the app to the
				// foreground; it reports false when the model should be handled from the
				// background or the switch setting is not 1.
				if (CommonUtils.shouldInvokeFromBackground(model)) {
						callback.onResult(false);
				} else {
						int checkState = AppLinkChecker.checkState;
						if (DownloadUtils.getSettings(model).getInt("app_link_opt_switch") != 1) {
							callback.onResult(false);
						} else {
							DeferredCallback checkCallback = new DeferredCallback(this, 4);
							// Foreground state is read before and after; opened is true only for a
							// change from not-foreground to foreground. For example, false then
							// true gives true, and true then true gives false.
							boolean foregroundBefore = com.ss.android.socialbase.downloader.z.z_2.z().g();
							// On Android 10 (Q) and later, the state is refreshed before the
							// second read, but only when the first read was not foreground.
							if (!foregroundBefore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									DownloadUtils.refreshForegroundState();
							}
							boolean foregroundAfter = com.ss.android.socialbase.downloader.z.z_2.z().g();
							boolean opened = !foregroundBefore && foregroundAfter;
							model.appLinkOpened = opened;
							callback.onResult(opened);
							// A follow-up check is scheduled with the configured count, which
							// defaults to 10.
							AppLinkChecker.scheduleCheck(model, DownloadUtils.getSettings(model).getInt("app_link_check_count", 10));
							// If the app is still not in the foreground, a timed check task is
							// queued with the current time as its start.
							if (!foregroundAfter) {
								long startTime = System.currentTimeMillis();
								com.ss.android.socialbase.downloader.z.z_2.z().z(new AppLinkCheckTask(model, startTime, checkCallback));
							}
						}
				}
			return;
		}
		case 23: {
			((CancellableContinuation)target).resumeUndispatched((HandlerDispatcher) payload, Unit.INSTANCE);
			return;
		}
		case 24: {
			Context context = (Context)payload;
			// Starts the download handler service with the action held in target; any throwable is
			// passed to wp.z.
			try {
				Intent intent = new Intent(context, DownloadHandlerService.class);
				intent.setAction((String)target);
				context.startService(intent);
			} catch (Throwable e) {
				wp.z(e);
			}
			return;
		}
		case 25: {
			drainQueue();
			return;
		}
		case 26: {
			// The id list is copied to an array and cleared before the loop, so ids added while
			// the loop runs stay queued for a later run.
			Context context = (Context)payload;
			DataHolder holder = (DataHolder)((RetryContext)target).holder;
			try {
				if (holder.value != null && !((ArrayList)holder.value).isEmpty()) {
					int size = ((ArrayList)holder.value).size();
					Integer[] integers = new Integer[size];
					integers = (Integer[])((ArrayList)holder.value).toArray(integers);
					((ArrayList)holder.value).clear();
					for (int i = 0; i < size; i++) {
						Integer id = integers[i];
						dl downloadInfo = com.ss.android.socialbase.downloader.downloader.e.g(context).gz(id);
						// && binds tighter than ||, so a download is resumed when zw() is -5, or
						// when zw() is -2 and jq() is true.
						if (downloadInfo != null && (downloadInfo.zw() == -5 || downloadInfo.zw() == -2 && downloadInfo.jq())) {
							holder.resumeDownload(context, downloadInfo, true, 2);
						}
					}
				}
			} catch (Exception e) {
				wp.z(e);
			}
			return;
		}
		case 27: {
			((ImageLoadTask)target).consumer.consume((Bitmap)payload);
			return;
		}
		case 28: {
			AccountDataStore store = (AccountDataStore)target;
				try {
					// Writes every pending user-data entry to the account in payload and then
					// clears the map; nothing happens if the map is empty or the account manager
					// is null.
					if (store.pendingUserData != null && store.pendingUserData.size() > 0 && store.accountManager != null) {
						for (Object element : store.pendingUserData.entrySet()) {
							Map.Entry entry = (Map.Entry)element;
							if (entry != null)
								(store.accountManager).setUserData((Account)payload, (String)entry.getKey(), (String)entry.getValue());
						}
						store.pendingUserData.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			return;
		}
		default: {
			// Any other kind uploads a batch of events. Only TrackedEvent items go into the pack,
			// but the whole original list is deleted on success or sent back to the handler as
			// message 8 on failure.
			EventSender sender = (EventSender)target;
			List events = (List)payload;
			if (events != null && events.size() > 0) {
				EventPack pack = new EventPack();
				// The header is built from the sender's header source, and the session id comes
				// from the current session.
				JSONObject header = n0_2.q(sender.headerSource.getHeader());
				pack.header = header;
				pack.sessionId = sender.session.id;
				ArrayList<TrackedEvent> list = new ArrayList<>();
				for (BaseEvent event : (List<BaseEvent>)events) {
					if (event instanceof TrackedEvent) {
						list.add((TrackedEvent)event);
					}
				}
				pack.events = list;
				pack.fillCommon();
				pack.fillMeta();
				// The body is built last, after the common and meta fill steps on the pack.
				pack.body = pack.buildBody();
				// lastUploadFailTime is reset to 0 on success and set to the current time on
				// failure.
				if (sender.uploader.upload(pack)) {
					sender.lastUploadFailTime = 0L;
					sender.getStorage().eventStore.delete(events);
				} else {
					sender.lastUploadFailTime = System.currentTimeMillis();
					sender.handler.obtainMessage(8, events).sendToTarget();
				}
			}
			return;
		}
		}
	}

	/**
	 * Runs the task in payload, then keeps taking tasks from the owning dispatcher until none
	 * remain; each task's throwable goes to the coroutine exception handler, so one failing task
	 * does not stop the loop.
	 */
	private void drainQueue() {
		try {

			// Counts the tasks run by this pass of the loop; it is never reset, so once it reaches
			// 16 the dispatcher is asked after every later task.
			int continuousExecuteCounter = 0;
			while (true) {
				try {
					((Runnable)payload).run();
				} catch (Throwable taskError) {
					CoroutineExceptions.handleException(taskError, EmptyCoroutineContext.INSTANCE);
				}

				BoundedDispatcher owner = (BoundedDispatcher)target;
				Runnable runnable = owner.obtainNextTask();
				if (runnable == null) {
					return;
				}
				// payload always holds the next task before any re-dispatch, so a re-dispatched
				// runner starts with that task and none is skipped.
				payload = runnable;
				// After 16 tasks in a row the worker hands the thread back if the dispatcher asks for it.
				if (++continuousExecuteCounter >= 16) {
					CoroutineDispatcher dispatcher = owner.dispatcher;
					boolean dispatchNeeded;
					try {
						dispatchNeeded = dispatcher.isDispatchNeeded(owner);
					} catch (Throwable dispatchError) {
						// A failure from isDispatchNeeded is wrapped together with the dispatcher
						// and the owner.
						throw new DispatchException(dispatchError, dispatcher, owner);
					}
					if (dispatchNeeded) {
						// This runner is handed back to the dispatcher and the loop ends; the next
						// task runs when the dispatcher runs this runner again.
						DispatchedContinuationKt.safeDispatch(owner.dispatcher, owner, this);
						return;
					}
				}
			}
		} catch (Throwable failure) {
			// Any throwable that escapes the loop lowers the running-worker count under the worker
			// lock, then the original throwable propagates unchanged.
			BoundedDispatcher owner = (BoundedDispatcher)target;
			synchronized (owner.workerLock) {
				BoundedDispatcher.RUNNING_WORKERS.decrementAndGet(owner);
			}
			// sneakyThrow always throws itself; the throw keyword only marks this line as ending
			// the method.
			throw sneakyThrow(failure);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable is thrown as it is, whether checked
		// or not.
		throw (T) thrown;
	}
}
