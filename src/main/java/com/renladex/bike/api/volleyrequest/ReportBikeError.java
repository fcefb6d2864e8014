package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * A bike fault reported by the app (POST /me/abnormities); Data is the lock's reply or an error code.
 */
public class ReportBikeError implements RequestModel {
    public String BikeCode;

    public ErrorType Code;

    public String Data;

    public enum ErrorType {
        UnlockError,
    }
}
