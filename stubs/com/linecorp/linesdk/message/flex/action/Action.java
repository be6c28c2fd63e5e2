// Stand-in for the LINE SDK's flex-message action: something that gives its JSON.
package com.linecorp.linesdk.message.flex.action;

import com.linecorp.linesdk.utils.JSONUtils;

public interface Action extends JSONUtils.Jsonable {
}
