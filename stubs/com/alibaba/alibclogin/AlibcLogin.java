// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// a local session. showLogin signs a user in at once, logout signs out; nothing reaches a server.
package com.alibaba.alibclogin;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Map<String, Object> user;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public synchronized void showLogin(AlibcLoginCallback callback) {
        if (user == null) {
            String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            user = new HashMap<>();
            user.put("userId", userId);
            user.put("userNick", "tb_" + userId.substring(0, 6));
        }
        callback.onSuccess(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public synchronized void logout(AlibcLoginCallback callback) {
        user = null;
        callback.onSuccess(null, null);
    }

    public synchronized boolean isLogin() {
        return user != null;
    }

    /** A map with userId and userNick, or null when no one is signed in. */
    public synchronized Map<String, Object> getUserInfo() {
        return user == null ? null : new HashMap<>(user);
    }
}
