/*
 * Carries one plugin request across two threads. The first constructor builds a task that the
 * plugin runs on its single-thread executor. There it reads Wi-Fi details, the key identity or a
 * signature, then posts the outcome to the main handler, either as a ResultTask or as a
 * second-mode AdbRequestTask holding an error code and message. Both modes check disposed and
 * compare the captured sessionId with plugin.generation before doing anything, so work and replies
 * from an earlier attachment are dropped.
 */
package adb.pairing;

import C3.n_2;

import android.content.Context;

/** 原生后端请求分发任务，业务完成后回到主线程。 */
public final class AdbRequestTask implements Runnable {
    public final AdbPairingPlugin plugin;
    public final long sessionId;
    public final n_2 result;

    // mode 0：请求调用与 Context；mode 1：错误码与错误信息。
    public final Object request;
    public final Object extra;
    // 0：在后台线程处理请求；1：在主线程回传错误。
    public final int mode;

    public AdbRequestTask(AdbPairingPlugin plugin, long sessionId, D3.n_2 call, Context context, n_2 result) {
        mode = 0;
        this.plugin = plugin;
        this.sessionId = sessionId;
        this.request = call;
        this.extra = context;
        this.result = result;
    }

    public AdbRequestTask(AdbPairingPlugin plugin, long sessionId, n_2 result,
                   String errorCode, String message) {
        mode = 1;
        this.plugin = plugin;
        this.sessionId = sessionId;
        this.result = result;
        this.request = errorCode;
        this.extra = message;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            D3.n_2 call = (D3.n_2) request;
            Context context = (Context) extra;
            // Checked before any key or network work, so a task queued before a detach or reattach
            // does nothing.
            if (plugin.disposed || sessionId != plugin.generation) return;
            try {
                Object value;
                if ("getWifiNetwork".equals(call.a)) {
                    value = AdbPairingPlugin.getWifiIpv4Info(context);
                } else if ("getAdbIdentity".equals(call.a)) {
                    value = AdbPairingPlugin.getAdbPublicKeyParts();
                } else {
                    Object digest = call.a("digest");
                    // A missing digest, a non-byte-array digest or a wrong length is rejected with
                    // invalid_argument before the key store is touched.
                    if (!(digest instanceof byte[]) || ((byte[]) digest).length != 20) {
                        plugin.mainHandler.post(new AdbRequestTask(
                                plugin, sessionId, result,
                                "invalid_argument", "ADB AUTH 摘要必须为 20 字节"
                        ));
                        return;
                    }
                    value = AdbPairingPlugin.signAdbDigest((byte[]) digest);
                }
                // A null value, such as getWifiIpv4Info finding no usable Wi-Fi address, is still
                // sent as a success.
                plugin.mainHandler.post(new ResultTask(plugin, sessionId, result, value));
            } catch (SecurityException ignored) {
                String code = "getWifiNetwork".equals(call.a)
                        ? "local_network_permission_denied" : "identity_unavailable";
                String message = "getWifiNetwork".equals(call.a)
                        ? "请允许访问本地网络" : "无法访问设备的 ADB 身份密钥";
                plugin.mainHandler.post(new AdbRequestTask(plugin, sessionId, result, code, message));
            } catch (Exception ignored) {
                String code = "getWifiNetwork".equals(call.a)
                        ? "network_unavailable" : "identity_unavailable";
                String message = "getWifiNetwork".equals(call.a)
                        ? "无法读取 Wi-Fi 网络状态" : "无法访问设备的 ADB 身份密钥";
                plugin.mainHandler.post(new AdbRequestTask(plugin, sessionId, result, code, message));
            }
            break;
            default:
            // Repeated on the main thread because the plugin may be detached between posting and
            // running.
            if (plugin.disposed || sessionId != plugin.generation) return;
            result.a(
                (String) request,
                (String) extra,
                null
            );
            break;
        }
    }
}
