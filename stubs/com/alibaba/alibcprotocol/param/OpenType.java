// Stand-in for the Alibaba trade, login and auth SDK (a shop and sign-in service, not served).
package com.alibaba.alibcprotocol.param;

public enum OpenType {
    Auto, Native
}
