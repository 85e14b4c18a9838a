/*
 * Checks how the network library turns backend answers into callbacks, using real Retrofit calls
 * against the test backend. ResponseObserver and ListResponseObserver either hand the body to
 * handleData or pass a message to showError. A failed connection gives a network message and a
 * toast. A session-expiry answer starts the login screen with a toast and calls neither callback.
 * BaseViewModel.launch sets the body on a LiveData, or posts an ErrorResult to its error LiveData.
 * Each test starts the backend and gives the library the application context, then logs in itself
 * only where it needs a session.
 */
package pritania.kotlin.netlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.MutableLiveData;
import android.content.Intent;
import app.user.UserApiHolder;
import backend.BackendServer;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew;
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean;
import iot.chinamobile.iotchannel.homeModule.model.StoreBean;
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import pritania.kotlin.netlibrary.base.BaseViewModel;
import pritania.kotlin.netlibrary.exception.ErrorResult;
import pritania.kotlin.netlibrary.observer.ListResponseObserver;
import pritania.kotlin.netlibrary.observer.ResponseObserver;
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler;

/** The response rules every job rests on, through real API calls made with RetrofitManager. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the backend, then hands the network library the application so it can show toasts
        // and start activities.
        server = TestBackend.start();
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /** Subscribes the observer to the call's answer and waits until one of its callbacks ran. */
    private static <T> void await(io.reactivex.Observable<BaseResponse<T>> call, AtomicReference<Object> got) throws Exception {
        call.compose(new IoMainScheduler<>()).subscribe(new ResponseObserver<T>() {
            @Override
            protected void handleData(T data) {
                got.set(data);
            }

            @Override
            protected void showError(String errorMsg) {
                got.set("error:" + errorMsg);
            }
        });
        TestBackend.idleUntil(() -> got.get() != null);
    }

    @Test
    public void codeOneHandsTheBodyOn() throws Exception {
        // Logs in first, because without a session this same call sends the user to login (see the
        // last observer test).
        TestBackend.login(RuntimeEnvironment.getApplication());
        AtomicReference<Object> got = new AtomicReference<>();
        await(new UserApiHolder().getUserApi().queryUserInfo(), got);
        assertEquals("张销售", ((UserInfoBean) got.get()).getRealname());
    }

    @Test
    public void codesZeroAnd402ShowTheServersMessage() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        // Asked without logging in, and the server answers with its own refusal message.
        await(new UserApiHolder().getUserApi().getSignature(), got);
        assertEquals("error:签名信息不可用", got.get());

        TestBackend.login(RuntimeEnvironment.getApplication());
        java.util.Map<String, Object> cancel = new java.util.HashMap<>();
        cancel.put("orderId", "SO20241203000003");
        // Cleared so await waits for the second answer instead of returning the first one at once.
        got.set(null);
        // The order id is one the backend reports as already cancelled, so the cancel is refused
        // with the server's message.
        await(OrderManager.INSTANCE.getOrderMangerApi().cancelOrder(RetrofitManager.mapToRequestBody(cancel)), got);
        assertEquals("error:订单已取消，不能取消", got.get());
    }

    @Test
    public void aFailedConnectionShowsTheNetworkMessage() throws Exception {
        // The block runs while the backend is unreachable, and returns null because the wrapper
        // expects a value.
        TestBackend.whileDown(() -> {
            AtomicReference<Object> got = new AtomicReference<>();
            await(new UserApiHolder().getUserApi().getSignature(), got);
            assertEquals("error:网络连接异常", got.get());
            // Besides reaching showError, the network failure is also shown as a toast.
            assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
            return null;
        });
    }

    @Test
    public void listObserverHandsTheListOn() throws Exception {
        TestBackend.login(RuntimeEnvironment.getApplication());
        AtomicReference<ArrayList<StoreBean>> got = new AtomicReference<>();
        new UserApiHolder().getUserApi().getStoreList().compose(new IoMainScheduler<>())
                .subscribe(new ListResponseObserver<StoreBean>() {
                    @Override
                    protected void handleData(ArrayList<StoreBean> data) {
                        got.set(data);
                    }

                    @Override
                    protected void showError(String errorMsg) {
                        // Any error here is treated as a test failure.
                        throw new AssertionError(errorMsg);
                    }
                });
        TestBackend.idleUntil(() -> got.get() != null);
        // The list observer hands on the whole array, here two stores in the backend's order.
        assertEquals(2, got.get().size());
        assertEquals("天河仓", got.get().get(0).getStoreName());
    }

    @Test
    public void code401SendsTheUserToLoginFromEitherObserver() throws Exception {
        // No login here, so the session-bound calls are answered as expired.
        android.app.Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> got = new AtomicReference<>();
        new UserApiHolder().getUserApi().queryUserInfo().compose(new IoMainScheduler<>()).subscribe(new ResponseObserver<UserInfoBean>() {
            @Override
            protected void handleData(UserInfoBean data) {
                got.set(data);
            }

            @Override
            protected void showError(String errorMsg) {
                got.set(errorMsg);
            }
        });
        // The login screen is started on the application, so that is where the test waits.
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(iot.chinamobile.iotchannel.R.string.netlib_login_expired), ShadowToast.getTextOfLatestToast());
        // Neither callback ran, so got is still null.
        assertNull(got.get());

        // Same check through the list observer, with got reused and still null.
        new UserApiHolder().getUserApi().getStoreList().compose(new IoMainScheduler<>()).subscribe(new ListResponseObserver<StoreBean>() {
            @Override
            protected void handleData(ArrayList<StoreBean> data) {
                got.set(data);
            }

            @Override
            protected void showError(String errorMsg) {
                got.set(errorMsg);
            }
        });
        // The first start was consumed at 474, so this peek only sees the one caused by the second
        // call.
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(got.get());
    }

    /** A block for BaseViewModel.launch that makes the call on the coroutine's thread. */
    private static <T> Function2<CoroutineScope, Continuation<? super BaseResponse<T>>, Object> call(
            io.reactivex.Observable<BaseResponse<T>> call) {
        return (scope, continuation) -> call.blockingFirst();
    }

    @Test
    public void viewModelLaunchSetsTheBodyOrPostsTheError() throws Exception {
        BaseViewModel model = new BaseViewModel();
        MutableLiveData<UserInfoBean> user = new MutableLiveData<>();
        TestBackend.login(RuntimeEnvironment.getApplication());
        // Logged in so the call succeeds and the body is set on user.
        model.launch(call(new UserApiHolder().getUserApi().queryUserInfo()), user, false, true);
        TestBackend.idleUntil(() -> user.getValue() != null);
        assertEquals("u1001", user.getValue().getId());

        MutableLiveData<String> signature = new MutableLiveData<>();
        model.launch(call(new UserApiHolder().getUserApi().getSignature()), signature, false, true);
        // Errors from launch go to the model's error LiveData, not to the target passed in.
        MutableLiveData<ErrorResult> errors = model.getErrorLiveData();
        TestBackend.idleUntil(() -> errors.getValue() != null);
        assertEquals("签名信息不可用", errors.getValue().getErrMsg());
        // The posted ErrorResult carries the server's message, code 0 and a show flag, while the
        // target LiveData stays empty.
        assertEquals(0, errors.getValue().getCode());
        assertTrue(errors.getValue().getShow());
        assertNull(signature.getValue());
    }
}
