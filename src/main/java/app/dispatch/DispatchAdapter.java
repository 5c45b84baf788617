/*
 * Wraps one target object and an integer kind, and implements many callback interfaces so that a
 * single class can stand in for each of them. Each interface method casts target to the type its
 * branch expects and forwards the call to a method or static helper on that type. Methods that
 * switch on kind use it to choose a branch, and every unlisted kind goes to the default branch.
 * Methods without a switch ignore kind and always use one cast, so pairing a target with the wrong
 * method throws ClassCastException only when the callback fires. Both fields are set once in the
 * constructor, and no other state is kept.
 */
package app.dispatch;

import android.view.Display;

import codec.ByteCodec;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;

import cue.CueGroup;

import extractor.SeekState;
import extractor.TrackFactory;

import io.flutter.embedding.android.KeyChannelResponder;
import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;
import io.flutter.plugins.googlesignin.BackgroundTaskRunner;
import io.flutter.plugins.googlesignin.GoogleSignInPlugin;
import io.flutter.plugins.googlesignin.Messages;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import media.AudioAttributesHolder;
import media.Metadata;
import media.PlayerEventListener;
import media.TrackGroupArray;
import media.TrackSelectionParams;

import org.json.JSONException;

import playback.MetadataHolder;

import selection.PlayerListener;
import selection.TrackSelection;
import selection.TrackSelector;

import subtitle.ChunkSample;
import subtitle.SampleHolder;
import subtitle.SampleQueue;

import util.CallbackRunner;
import util.EventResponder;
import util.MathUtil;

/**
 * Single adapter for many callback interfaces; {@code kind} selects which
 * behaviour applies to the wrapped {@code target}.
 */
public final class DispatchAdapter implements PlayerListener, TrackFactory, SynchronizationGuard.CriticalSection, BinarySearchSeeker.SeekTimestampConverter, TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoFrameReleaseHelper.DisplayHelper.Listener, Deferred.DeferredHandler, Continuation, SuccessContinuation, Transformer, EventResponder, KeyEventChannel.EventResponseHandler, OnCompleteListener, BackgroundTaskRunner.Callback, CallbackRunner {
    /**
     * Only accept, execute, handle, invoke, timeUsToTargetTime and then(Task) read this value. Any
     * value that no case matches takes the default branch of that method.
     */
    public final int kind;
    /**
     * Kept as Object and cast per call, so the creator must pair each kind with a target of the
     * type that its branch casts to.
     */
    public final Object target;

    public DispatchAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 19 treats value as a ChunkSample and target as a SampleQueue. Every other kind treats
     * target as an ImmutableList.Builder that collects the raw ChunkSample.
     */
    public void accept(Object value) {
        switch (this.kind) {
            case 19:
                ChunkSample chunkSample = (ChunkSample) value;
                SampleQueue sampleQueue = (SampleQueue) this.target;
                // The sample is encoded and added to the queue's samples list before the threshold
                // test, so it is kept even when it is not written.
                byte[] encoded = ByteCodec.encode(chunkSample.durationUs, chunkSample.items);
                SampleHolder sampleHolder = new SampleHolder(encoded, chunkSample.timeUs);
                sampleQueue.samples.add(sampleHolder);
                long seekTimeUs = sampleQueue.seekTimeUs;
                // Long.MIN_VALUE + 1 means no threshold is set
                if (seekTimeUs == -9223372036854775807L || chunkSample.timeUs >= seekTimeUs) {
                    // Example: with seekTimeUs 5000, a sample at 4000 is stored but not written,
                    // while one at 5000 is written because the test includes the bound.
                    sampleQueue.writeSample(sampleHolder);
                    break;
                }
                break;
            default:
                ((ImmutableList.Builder) this.target).add((ChunkSample) value);
                break;
        }
    }

    /**
     * Ignores kind and always encodes the SessionEvent through the target logger.
     */
    public Object apply(Object input) {
        return EventGDTLogger.encode((EventGDTLogger) this.target, (SessionEvent) input);
    }

    /**
     * Builds one TrackSelection per group, from 0 to length - 1. Each one shares index, the array
     * and the target selector, and takes the trackValues entry at the same position. trackValues
     * needs at least length entries, or the loop throws ArrayIndexOutOfBoundsException. A length
     * of 0 yields an empty list.
     */
    public ImmutableList createSelections(int index, TrackGroupArray trackGroupArray, int[] trackValues) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int trackIndex = 0; trackIndex < trackGroupArray.length; trackIndex++) {
            builder.add(new TrackSelection(
                    index, trackGroupArray, trackIndex, (TrackSelector) this.target, trackValues[trackIndex]));
        }
        return builder.build();
    }

    /**
     * Ignores kind and delegates creation to the factory held in target.
     */
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        return RandomTrackSelection.Factory.createSelection((RandomTrackSelection.Factory) this.target, definition);
    }

    /**
     * Runs as a critical section. Kinds 3, 4 and 5 pick cleanup, metrics loading or pending work,
     * and any other kind schedules backends. The helper's result is handed back unchanged as the
     * section's value.
     */
    public Object execute() {
        switch (this.kind) {
            case 3:
                return ((EventStore) this.target).cleanUp();
            case 4:
                return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
            case 5:
                return Uploader.takePending((Uploader) this.target);
            default:
                return WorkInitializer.scheduleBackends((WorkInitializer) this.target);
        }
    }

    /**
     * Kind 10 passes the provider to the native-component proxy. Every other kind subscribes the
     * remote-config listener held in target.
     */
    public void handle(Provider provider) {
        switch (this.kind) {
            case 10:
                CrashlyticsNativeComponentDeferredProxy.onNativeComponentAvailable(
                        (CrashlyticsNativeComponentDeferredProxy) this.target, provider);
                break;
            default:
                RemoteConfigDeferredProxy.subscribe((CrashlyticsRemoteConfigListener) this.target, provider);
                break;
        }
    }

    /**
     * Here target is the payload and the argument is the receiver, so one adapter can be replayed
     * to many listeners. Kinds 25 to 28 pick the event, and any other kind delivers Metadata.
     */
    public void invoke(Object listener) {
        switch (this.kind) {
            case 25:
                ((PlayerEventListener) listener).onAudioAttributesChanged((AudioAttributesHolder) this.target);
                break;
            case 26:
                ((PlayerEventListener) listener).onTrackSelectionParametersChanged((TrackSelectionParams) this.target);
                break;
            case 27:
                ((PlayerEventListener) listener).onCues((CueGroup) this.target);
                break;
            case 28:
                ((PlayerEventListener) listener).onMediaMetadataChanged(((MetadataHolder) this.target).state.mediaMetadata);
                break;
            default:
                ((PlayerEventListener) listener).onMetadata((Metadata) this.target);
                break;
        }
    }

    public void onComplete(Task task) {
        // Completes the Flutter result from the finished task. The kind field plays no part here.
        FlutterFirebaseCorePlugin.completeResult((GeneratedAndroidFirebaseCore.Result) this.target, task);
    }

    public void onDefaultDisplayChanged(Display display) {
        // Passes the new default display to the helper so the refresh rate can be updated.
        VideoFrameReleaseHelper.updateDisplayRefreshRate((VideoFrameReleaseHelper) this.target, display);
    }

    public void onFrameworkResponse(boolean isEventHandled) {
        // Reports whether the framework handled the key event to the callback held in target.
        KeyChannelResponder.reportHandled((KeyboardManager.Responder.OnKeyEventHandledCallback) this.target, isEventHandled);
    }

    public void run(Future future) {
        // Completes the void result from the finished future.
        GoogleSignInPlugin.Delegate.completeVoidResult((Messages.VoidResult) this.target, future);
    }

    public Task then(Object container) {
        // Combines the target fetch response with the container and returns the helper's Task.
        return ConfigFetchHandler.withFetchedConfigs(
                (ConfigFetchHandler.FetchResponse) this.target, (ConfigContainer) container);
    }

    /**
     * Kind 2 maps microseconds to a sample index by multiplying by sampleRate, dividing by one
     * million, then clamping to 0 through totalSamples - 1. Example: at 44100 Hz, 2000000 us gives
     * 88200, which clamps to 49999 when totalSamples is 50000. Integer division truncates, so 10
     * us gives 0. Other kinds use the FLAC metadata's own conversion.
     */
    public long timeUsToTargetTime(long timeUs) {
        switch (this.kind) {
            case 2:
                SeekState seekState = (SeekState) this.target;
                return MathUtil.clamp((seekState.sampleRate * timeUs) / 1000000, 0L, seekState.totalSamples - 1L);
            default:
                return ((FlacStreamMetadata) this.target).getSampleNumber(timeUs);
        }
    }

    /**
     * Kinds 12 to 15 pick a reporting, latch, runnable or success-continuation helper. Any other
     * kind treats target as a second Task. Checked exceptions from these helpers propagate to the
     * caller.
     */
    public Object then(Task task) throws InterruptedException, ExecutionException, JSONException {
        switch (this.kind) {
            case 12:
                return SessionReportingCoordinator.onReportSendComplete((SessionReportingCoordinator) this.target, task);
            case 13:
                return Utils.countDown((CountDownLatch) this.target, task);
            case 14:
                return CrashlyticsWorker.runAfter((Runnable) this.target, task);
            case 15:
                return CrashlyticsWorker.continueOnSuccess((SuccessContinuation) this.target, task);
            default:
                return FirebaseRemoteConfig.isFetchedAndActivated((Task) this.target, task);
        }
    }
}
