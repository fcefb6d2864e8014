package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Body of POST /bikestations. Nothing builds one yet.
 */
public class PostBikeStationsRequest implements RequestModel {
}
