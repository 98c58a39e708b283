// Stand-in for the NetEase IM SDK (com.netease.nimlib): a chat message carried in a notification's extras.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public interface IMMessage extends Serializable {
}
