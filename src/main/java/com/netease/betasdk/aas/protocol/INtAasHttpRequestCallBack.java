/*
 * Single-method callback that receives the request object, a result code object and the response
 * string.
 */
package com.netease.betasdk.aas.protocol;

import com.netease.betasdk.aas.NtAasCommonCodeRet;

public interface INtAasHttpRequestCallBack
{
    void Process(NtAasRequestBase poRequest, NtAasCommonCodeRet poCodeRet, String oRespData);
}
