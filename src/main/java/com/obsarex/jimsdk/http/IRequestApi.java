package com.obsarex.jimsdk.http;

/** A request for HttpEngine: its fields are sent as the JSON body to the path it names. */
public interface IRequestApi {

    /** Path under the server address, such as "chat/link/list". */
    String getApi();
}
