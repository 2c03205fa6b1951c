/*
 * Base shape of JSON replies; JsonUtils fills the retcode field by name.
 */
package com.garvelor.smartscan.model.http;

public class BaseRsp {

    public int retcode;
}
