// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// opens a page: its URL goes first to the handler registered with AlibcNavigateCenter, and
// otherwise to an ACTION_VIEW intent started from the activity, whose extras carry the params.
package com.baichuan.nb_trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibctriver.AlibcNavigateCenter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AlibcTrade {
    public static final int INVALID_PARAM = 1001;
    public static final int OPEN_FAILED = 1002;

    public static void openByCode(Activity activity, String code, AlibcBizParams bizParams, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (TextUtils.isEmpty(code)) {
            callback.onFailure(INVALID_PARAM, "suiteCode is empty");
            return;
        }
        Uri.Builder page = new Uri.Builder().scheme("alibc").authority("trade").appendPath(code);
        appendQuery(page, "id", bizParams.getId());
        appendQuery(page, "shopId", bizParams.getShopId());
        appendQuery(page, "sellerId", bizParams.getSellerId());
        Intent intent = intent(page.build().toString(), showParams, taokeParams, trackParams);
        putMap(intent, "bizExtParams", bizParams.getExtParams());
        open(activity, intent, callback);
    }

    public static void openByUrl(Activity activity, String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
            Map<String, String> trackParams, AlibcTradeCallback callback) {
        openCommonTradeUrl(activity, url, showParams, taokeParams, trackParams, callback);
    }

    public static void openCommonTradeUrl(Activity activity, String url, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(INVALID_PARAM, "url is empty");
            return;
        }
        open(activity, intent(url, showParams, taokeParams, trackParams), callback);
    }

    private static Intent intent(String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
            Map<String, String> trackParams) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("backUrl", showParams.getBackUrl());
        intent.putExtra("degradeUrl", showParams.getDegradeUrl());
        intent.putExtra("title", showParams.getTitle());
        intent.putExtra("clientType", showParams.getClientType());
        intent.putExtra("degradeType", showParams.getDegradeType().name());
        intent.putExtra("openType", showParams.getOpenType().name());
        intent.putExtra("pid", taokeParams.pid);
        intent.putExtra("subPid", taokeParams.subPid);
        intent.putExtra("unionId", taokeParams.unionId);
        intent.putExtra("relationId", taokeParams.relationId);
        intent.putExtra("materialSourceUrl", taokeParams.materialSourceUrl);
        putMap(intent, "taokeExtParams", taokeParams.extParams);
        putMap(intent, "trackParams", trackParams);
        return intent;
    }

    private static void open(Activity activity, Intent intent, AlibcTradeCallback callback) {
        String url = intent.getDataString();
        if (AlibcNavigateCenter.navigate(activity, url)) {
            callback.onSuccess(0, url);
            return;
        }
        try {
            activity.startActivity(intent);
            callback.onSuccess(0, url);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(OPEN_FAILED, e.getMessage());
        }
    }

    private static void appendQuery(Uri.Builder page, String key, String value) {
        if (value != null) {
            page.appendQueryParameter(key, value);
        }
    }

    private static void putMap(Intent intent, String key, Map<String, ?> map) {
        if (map != null) {
            intent.putExtra(key, (Serializable) new HashMap<>(map));
        }
    }
}
