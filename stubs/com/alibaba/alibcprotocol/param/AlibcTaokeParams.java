// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// the affiliate (taoke) params of a page.
package com.alibaba.alibcprotocol.param;

import java.util.Map;

public class AlibcTaokeParams {
    public String pid;
    public String subPid;
    public String unionId;
    public String relationId;
    public String materialSourceUrl;
    public Map<String, Object> extParams;

    public AlibcTaokeParams(String pid) {
        this.pid = pid;
    }
}
