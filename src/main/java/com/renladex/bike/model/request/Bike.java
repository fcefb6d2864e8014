package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * Query for GET /bikes. Null fields are left out of the query; lockCodes repeats per code.
 */
public class Bike implements RequestModel {
    public String bikeId;

    public String bikeCode;

    public String[] lockCodes;

    public String lockCode;

    public Integer kind;

    public static Bike instance(String bikeId, String bikeCode, List<String> lockCodes, String lockCode, int kind) {
        Bike bike = new Bike();
        bike.bikeId = bikeId;
        bike.bikeCode = bikeCode;
        bike.lockCodes = lockCodes == null ? null : lockCodes.toArray(new String[lockCodes.size()]);
        bike.lockCode = lockCode;
        bike.kind = kind;
        return bike;
    }
}
