/*
 * Queues an analytics event as a persisted job that waits for network and, when it runs, passes
 * the event name, a label extended with the app version and Parse installation id, and an optional
 * payload into the a.a.c.a() call chain. The static logEvent() helpers are how the other jobs
 * report their outcomes; they only enqueue a new job. When a Flash is given, its Java-serialized
 * form replaces the text payload.
 */
package com.norvetor.app.event;

import com.parse.ParseInstallation;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.model.Flash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AnalyticsEventJob extends Job implements Serializable {
	String eventName;
	String label;
	String payload;
	Flash flash;
    
    public AnalyticsEventJob(String eventName, String label) {
        this(eventName, label, "", null);
    }
    
	public AnalyticsEventJob(String eventName, String label, String payload, Flash flash) {
		super(new Params(5)
		.requireNetwork().persist());
		this.eventName = eventName;
		this.label = label;
		this.payload = payload;
        this.flash = flash;
	}
	
    public static void logEvent(String eventName, String label) {
        NorvetorApplication.getInstance().getJobManager().addJob(new AnalyticsEventJob(eventName, label));
    }
    
    public static void logEvent(String eventName, String label, String payload, Flash flash) {
        NorvetorApplication.getInstance().getJobManager().addJob(new AnalyticsEventJob(eventName, label, payload, flash));
    }
    
    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        return true; 
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        String serializedPayload;
        if(flash != null) {
            // The Flash is written with Java serialization and the bytes are turned into a String
            // by toString(), which uses the platform default charset; on IOException the text
            // payload is used instead.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(flash);
                oos.flush();
                serializedPayload = baos.toString();
            } catch (IOException e) {
                serializedPayload = payload;
            }
        } else {
            serializedPayload = payload;
        }
        
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        
        // The two-argument constructor sets payload to "", so those events take this branch and
        // skip c(); a flash that serialized successfully is never empty, because the stream header
        // is always written.
        if(serializedPayload.isEmpty()) {
            a.a.c.a().a(eventName)
             .b(label + " App-V" + NorvetorApplication.appVersion + " ParseID-" + installation.getInstallationId())
             .a();
        } else {
            a.a.c.a().a(eventName)
             .b(label + " App-V" + NorvetorApplication.appVersion + " ParseID-" + installation.getInstallationId())
             .c(serializedPayload)
             .a();
        }
    }

    @Override
    protected void onCancel() {
    }
}
