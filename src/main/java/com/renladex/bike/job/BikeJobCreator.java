/*
 * Maps job tags to new job objects for the android-job JobManager. LocationJob and UploadTrackJob
 * tags each get a fresh job that shares the single LocationProvider built in the constructor. Any
 * other tag yields null.
 */
package com.renladex.bike.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renladex.bike.map.LocationProvider;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import productflavor.LocationProviderImpl;

public class BikeJobCreator implements JobCreator {


    private LocationProvider locationProvider;

    public BikeJobCreator() {
        // One provider per creator, so every job created here works on the same provider object.
        locationProvider = new LocationProviderImpl();
    }

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        Job job;
        switch (tag) {
            case LocationJob.TAG:{
                job = new LocationJob(locationProvider);
                break;
            }
            case UploadTrackJob.TAG:{
                job = new UploadTrackJob(locationProvider);
                break;
            }
            // Returning null tells JobManager this creator does not handle the tag.
            default:
                job = null;
        }

        return job;
    }
}
