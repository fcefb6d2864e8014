/*
 * Command for one bike (unlock, beep, blink or lock), addressed by id, code, lock code or billing
 * code, with position, station and flags. Objects come only from Builder, because the constructor
 * is private. The constructor seeds the coordinates from the app's current location, and the
 * builder then overwrites fields in place on that one instance.
 */
package com.renladex.bike.model.request;

import android.support.annotation.NonNull;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationInfo;
import com.bratarel.loginlib.model.request.RequestModel;

public class BikeCommand implements RequestModel {
    private CommandCode code;

    private String bikeId;

    private String bikeCode;

    private String lockCode;

    private String billingCode;

    private boolean isForced;

    private double latitude;
    private double longitude;
    private long stationId;

    private boolean finishOrder;

    /**
     * When no location is available, latitude and longitude stay 0.0 unless the builder sets them.
     */
    private BikeCommand() {
        LocationInfo location = MainApplication.getApplication().getAppLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }

    public enum CommandCode {
        Unlock,
        Beep,
        Blink,
        Lock,
    }

    public final static class Builder {

        /**
         * The builder edits this one instance directly instead of collecting values. Setters
         * called after build() therefore still change the object already returned.
         */
        private BikeCommand bikeCommand;

        public Builder() {
            bikeCommand = new BikeCommand();
        }

        public Builder(BikeCommand bikeCommand) {
            // A null argument starts a fresh command with the location captured; a non-null one is
            // edited in place, not copied.
            this.bikeCommand = bikeCommand == null ? new BikeCommand() : bikeCommand;
        }

        public Builder(CommandCode commandCode) {
            // Delegates to the no-argument constructor first, so the command object exists before
            // its code is set.
            this();
            commandCode(commandCode);
        }

        public Builder commandCode(CommandCode commandCode) {
            bikeCommand.code = commandCode;
            return this;
        }

        public Builder bikeId(String bikeId) {
            bikeCommand.bikeId = bikeId;
            return this;
        }

        public Builder bikeCode(String bikeCode) {
            bikeCommand.bikeCode = bikeCode;
            return this;
        }

        public Builder lockCode(String lockCode) {
            bikeCommand.lockCode = lockCode;
            return this;
        }

        public Builder billingCode(String billingCode) {
            bikeCommand.billingCode = billingCode;
            return this;
        }

        public Builder isForced(boolean isForced) {
            bikeCommand.isForced = isForced;
            return this;
        }

        public Builder latitude(double latitude) {
            bikeCommand.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            bikeCommand.longitude = longitude;
            return this;
        }

        public Builder stationId(long stationId) {
            bikeCommand.stationId = stationId;
            return this;
        }

        public Builder finishOrder(boolean finishOrder) {
            bikeCommand.finishOrder = finishOrder;
            return this;
        }

        @NonNull
        public BikeCommand build() {
            return bikeCommand;
        }
    }
}
