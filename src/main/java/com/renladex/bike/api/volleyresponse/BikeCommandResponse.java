package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class BikeCommandResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String bikeCode;
        /** seconds the app waits for the command's result */
        public int countDown;
        /** key for the Bluetooth lock's commands */
        public String blueKey;
        public String orderId;
    }
}
