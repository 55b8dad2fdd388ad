// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served):
// how a page is shown.
package com.alibaba.alibcprotocol.param;

public class AlibcShowParams {
    private String backUrl;
    private String degradeUrl;
    private String title;
    private String clientType = "taobao";
    private AlibcDegradeType degradeType = AlibcDegradeType.NONE;
    private OpenType openType = OpenType.Auto;

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getDegradeUrl() {
        return degradeUrl;
    }

    public void setDegradeUrl(String degradeUrl) {
        this.degradeUrl = degradeUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public AlibcDegradeType getDegradeType() {
        return degradeType;
    }

    public void setDegradeType(AlibcDegradeType degradeType) {
        this.degradeType = degradeType;
    }

    public OpenType getOpenType() {
        return openType;
    }

    public void setOpenType(OpenType openType) {
        this.openType = openType;
    }
}
