package com.talritor.client;

import com.talritor.Cameramen;
import com.talritor.block.CameraBlock;
import com.talritor.block.TapeCameraBlock;
import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.client.feed.CameraFeed;
import com.talritor.client.feed.ChannelFeed;
import com.talritor.client.feed.Mp4AudioSource;
import com.talritor.client.feed.Mp4Feed;
import com.talritor.client.feed.Mp4TvAudio;
import com.talritor.client.feed.StaticNoise;
import com.talritor.client.feed.TapeAudioSource;
import com.talritor.client.feed.TapeCodec;
import com.talritor.client.feed.TapeFeed;
import com.talritor.client.feed.TvAudioSource;
import com.talritor.item.VideoTapeItem;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

/**
 * Central registry of live TV signal sources, kept independent of which GUIs are open.
 *
 * <p>Every loaded {@link CameraBlockEntity} gets a {@link CameraFeed}, every loaded
 * {@link Mp4TransmitterBlockEntity} with a playlist gets a broadcast schedule that drives an
 * {@link Mp4Feed} plus an {@link Mp4AudioSource}, and tape transmitters/players get a
 * {@link TapeFeed}. Feeds are created on chunk load and destroyed on chunk unload; TV tuners
 * just attach to a feed.
 *
 * <p>Each capture call re-renders at most one camera (guarded by
 * {@link WorldCapture#isCapturing()}), and each tick updates the decoders and audio. The
 * manager also computes which feed a tuner should show and how weak its signal is.
 *
 * <p><b>Audio:</b> mp4 and tape audio is played at the tv through an {@link Mp4TvAudio} sink.
 * Camera sound is relayed instead: sounds played near a watched camera are re-played from
 * the tv's position, scaled by the signal strength.
 */
public final class TvChannelManager {
    /** Max distance (blocks) at which a camera signal is still received. */
    public static final int CAMERA_RANGE = 200;
    /** Max distance (blocks) at which an MP4 or tape transmitter still transmits. */
    public static final int MP4_RANGE = 400;
    /** Sounds farther than this (blocks) from a relayed camera are not re-played at the tv. */
    public static final int CAMERA_AUDIO_RANGE = 32;
    /** Used when an mp4 file's duration cannot be probed. */
    private static final double FALLBACK_FILE_SECONDS = 60.0;

    /** A camera whose sounds get relayed to a monitor. */
    private static final class CameraRelay {
        final class_2338 cameraPos;
        final float gain; // 1 - noise

        CameraRelay(class_2338 cameraPos, float gain) {
            this.cameraPos = cameraPos;
            this.gain = gain;
        }
    }

    /**
     * Broadcast schedule of one mp4 transmitter: a list of files played back to back that
     * repeats forever starting from {@link #startHour}.
     */
    private static final class Mp4Schedule {
        List<String> playlist = new ArrayList<>();
        /**
         * One duration in seconds per playlist entry, in the same order.
         */
        double[] durations = new double[0];
        /**
         * Sum of durations, never below 1.0 once built by addMp4.
         */
        double totalDuration = 1.0;
        /**
         * -1 means always on air; any other value is 0..23.
         */
        int startHour = -1;
        long cycleStart = -1;   // game time at which the current cycle started
        int currentIndex = -1;  // playlist entry currently on the air
        String activeFile;      // file currently feeding the Mp4Feed
    }

    private static final TvChannelManager INSTANCE = new TvChannelManager();

    /** The feed a tuner should show for a given channel. */
    public static final class TvSource {
        public final ChannelFeed feed;
        public final class_2338 sourcePos;
        /** 0 = perfect signal, 1 = total noise. */
        public final float noise;
        public final boolean mp4;

        public TvSource(ChannelFeed feed, class_2338 sourcePos, float noise, boolean mp4) {
            this.feed = feed;
            this.sourcePos = sourcePos;
            this.noise = noise;
            this.mp4 = mp4;
        }
    }

    private final Map<class_2338, CameraFeed> cameraFeeds = new HashMap<>();
    private final Map<class_2338, Mp4Feed> mp4Feeds = new HashMap<>();
    private final Map<class_2338, TapeFeed> tapeFeeds = new HashMap<>();
    private final Map<class_2338, Mp4AudioSource> mp4AudioSources = new HashMap<>();
    private final Map<class_2338, TapeAudioSource> tapeAudioSources = new HashMap<>();
    private final Map<class_2338, Mp4Schedule> mp4Schedules = new HashMap<>();

    /** Tv audio sinks for mp4/tape signals, keyed by tv position. */
    private final Map<class_2338, Mp4TvAudio> tvAudio = new HashMap<>();
    /** Tv positions that selected an mp4/tape signal since the last tick (for releasing the rest). */
    private final Set<class_2338> activeTvAudio = new HashSet<>();

    /** tv position -> camera currently relayed into it. */
    private final Map<class_2338, CameraRelay> cameraRelays = new HashMap<>();
    private final Set<class_2338> activeCameraRelays = new HashSet<>();
    private final StaticNoise staticNoise = new StaticNoise();
    /** Re-entrancy guard: replayed sounds must not be re-relayed. */
    private boolean relaying;

    private TvChannelManager() {
    }

    public static TvChannelManager getInstance() {
        return INSTANCE;
    }

    public StaticNoise getStaticNoise() {
        return staticNoise;
    }

    /** Creates feeds for the camera / mp4 / tape block entities of a freshly loaded chunk. */
    public void onChunkLoad(class_638 world, class_2818 chunk) {
        for (Map.Entry<class_2338, class_2586> entry : chunk.method_12214().entrySet()) {
            class_2338 pos = entry.getKey();
            class_2586 blockEntity = entry.getValue();
            if (blockEntity instanceof CameraBlockEntity) {
                class_2680 state = world.method_8320(pos);
                // Without a FACING property the camera faces class_2350.field_11043.
                class_2350 facing = state.method_28498(CameraBlock.FACING)
                        ? state.method_11654(CameraBlock.FACING) : class_2350.field_11043;
                addCamera(pos, facing);
            } else if (blockEntity instanceof Mp4TransmitterBlockEntity mp4) {
                List<String> playlist = mp4.getPlaylist();
                // A transmitter with an empty playlist gets no schedule here. tick only revisits
                // existing schedules, so a schedule appears only through a later addMp4 call.
                if (!playlist.isEmpty()) {
                    addMp4(pos, mp4.getStartHour(), playlist);
                }
            } else if (blockEntity instanceof TapeCameraBlockEntity tapeCamera) {
                // Resume capturing a tape the camera is still recording.
                if (tapeCamera.isRecording()) {
                    String id = VideoTapeItem.getRecordingId(tapeCamera.getTape());
                    if (!id.isEmpty()) {
                        class_2680 state = world.method_8320(pos);
                        class_2350 facing = state.method_28498(TapeCameraBlock.FACING)
                                ? state.method_11654(TapeCameraBlock.FACING) : class_2350.field_11043;
                        TapeRecorder.getInstance().begin(pos, facing, id, tapeCamera.getFps());
                    }
                }
            } else if (blockEntity instanceof TapeTransmitterBlockEntity transmitter) {
                String id = VideoTapeItem.getRecordingId(transmitter.getTape());
                // A tape without a recording id gets no feed.
                if (!id.isEmpty()) {
                    addTapeFeed(pos, id);
                }
            } else if (blockEntity instanceof TapePlayerBlockEntity tapePlayer) {
                String id = VideoTapeItem.getRecordingId(tapePlayer.getTape());
                if (!id.isEmpty()) {
                    addTapeFeed(pos, id);
                }
            }
        }
    }

    /** Destroys feeds, audio sources AND any in-progress tape capture in the given chunk. */
    public void onChunkUnload(class_638 world, class_2818 chunk) {
        for (Map.Entry<class_2338, class_2586> entry : chunk.method_12214().entrySet()) {
            class_2338 pos = entry.getKey();
            // Every block entity position is cleared of every source kind, whatever its type. The
            // removals do nothing where no source is registered. Tv sinks and relays are not
            // touched here; they expire at the next tick once their tvs stop reporting.
            CameraFeed cameraFeed = cameraFeeds.remove(pos);
            if (cameraFeed != null) {
                cameraFeed.close();
            }
            closeMp4(pos);
            mp4Schedules.remove(pos);
            closeTapeFeed(pos);
            TapeRecorder.getInstance().end(pos);
        }
    }

    /**
     * Renders at most ONE pending camera (or ONE tape-recording frame) into its off-screen
     * target; nothing is rendered while another capture is in progress.
     */
    public void captureCameras(class_310 client, class_761 worldRenderer, float tickDelta,
                               long limitTime, class_757 gameRenderer, class_765 lightmap) {
        // Also returns before reading the clock when there are no cameras and the recorder has no
        // tape work.
        if (WorldCapture.isCapturing() || (cameraFeeds.isEmpty() && !TapeRecorder.getInstance().hasWork())) {
            return;
        }
        long now = class_156.method_658();
        for (CameraFeed feed : cameraFeeds.values()) {
            if (feed.wantsCapture(now)) {
                // Only the first due feed in HashMap order is captured per call; other due feeds
                // wait for later calls.
                WorldCapture.captureFrame(client, worldRenderer, feed, tickDelta, limitTime, gameRenderer, lightmap);
                return;
            }
        }
        // Live cameras take priority; tape frames are captured only when none is due.
        TapeRecorder.getInstance().captureOne(client, worldRenderer, tickDelta, limitTime, gameRenderer, lightmap);
    }

    /** Ticks the decoders/audio, garbage-collects dead sources and relay bookkeeping. */
    public void tick(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        staticNoise.refresh();

        Iterator<Map.Entry<class_2338, CameraFeed>> cameraIt = cameraFeeds.entrySet().iterator();
        while (cameraIt.hasNext()) {
            Map.Entry<class_2338, CameraFeed> entry = cameraIt.next();
            // A camera feed lives only while a CameraBlockEntity still sits at its position.
            // Replacing the block closes the feed on the next tick.
            if (!(client.field_1687.method_8321(entry.getKey()) instanceof CameraBlockEntity)) {
                entry.getValue().close();
                cameraIt.remove();
            }
        }

        Iterator<Map.Entry<class_2338, TapeFeed>> tapeIt = tapeFeeds.entrySet().iterator();
        while (tapeIt.hasNext()) {
            Map.Entry<class_2338, TapeFeed> entry = tapeIt.next();
            class_2338 pos = entry.getKey();
            String id = "";
            if (client.field_1687.method_8321(pos) instanceof TapeTransmitterBlockEntity transmitter) {
                id = VideoTapeItem.getRecordingId(transmitter.getTape());
            } else if (client.field_1687.method_8321(pos) instanceof TapePlayerBlockEntity tapePlayer) {
                id = VideoTapeItem.getRecordingId(tapePlayer.getTape());
            }
            // The feed and its tape audio are dropped when the tape is removed or swapped for
            // another recording. They are also dropped when the block at pos is no longer a
            // transmitter or player, since id then stays empty.
            if (id.isEmpty() || !id.equals(entry.getValue().getRecordingId())) {
                entry.getValue().close();
                tapeIt.remove();
                TapeAudioSource audio = tapeAudioSources.remove(pos);
                if (audio != null) {
                    audio.close();
                }
            } else {
                entry.getValue().update();
            }
        }

        TapeRecorder.getInstance().tick(client);

        // Iterate a snapshot: addMp4 may remove the schedule being visited.
        Iterator<Map.Entry<class_2338, Mp4Schedule>> scheduleIt = new ArrayList<>(mp4Schedules.entrySet()).iterator();
        while (scheduleIt.hasNext()) {
            Map.Entry<class_2338, Mp4Schedule> entry = scheduleIt.next();
            class_2338 pos = entry.getKey();
            if (!(client.field_1687.method_8321(pos) instanceof Mp4TransmitterBlockEntity mp4)) {
                closeMp4(pos);
                mp4Schedules.remove(pos);
                continue;
            }
            Mp4Schedule schedule = entry.getValue();
            int currentHour = mp4.getStartHour();
            List<String> currentPlaylist = mp4.getPlaylist();
            // A changed playlist/hour rebuilds the whole schedule.
            if (currentHour != schedule.startHour || !currentPlaylist.equals(schedule.playlist)) {
                addMp4(pos, currentHour, currentPlaylist);
                continue;
            }
            updateSchedule(client.field_1687, pos, schedule);
            Mp4Feed feed = mp4Feeds.get(pos);
            if (feed != null) {
                feed.update();
            }
        }

        // Tick the tv audio sinks and release the ones nobody drove since the last tick.
        Iterator<Map.Entry<class_2338, Mp4TvAudio>> audioIt = tvAudio.entrySet().iterator();
        while (audioIt.hasNext()) {
            Map.Entry<class_2338, Mp4TvAudio> entry = audioIt.next();
            if (activeTvAudio.contains(entry.getKey())) {
                entry.getValue().update();
            } else {
                entry.getValue().close();
                audioIt.remove();
            }
        }
        // Clearing after the sweep means every tv has to call noteTvAudio again before the next
        // tick to keep its sink.
        activeTvAudio.clear();

        Iterator<Map.Entry<class_2338, CameraRelay>> relayIt = cameraRelays.entrySet().iterator();
        while (relayIt.hasNext()) {
            Map.Entry<class_2338, CameraRelay> entry = relayIt.next();
            // Relays are only forgotten, not closed. A tv that stops calling noteTvAudio loses its
            // relay at the next tick.
            if (!activeCameraRelays.contains(entry.getKey())) {
                relayIt.remove();
            }
        }
        activeCameraRelays.clear();
    }

    /**
     * Rolls the broadcast schedule forward to the current time: after the start hour it
     * plays the playlist in order and repeats it forever; before the start hour it stays
     * off the air.
     */
    private void updateSchedule(class_638 world, class_2338 pos, Mp4Schedule schedule) {
        if (schedule.playlist.isEmpty() || schedule.totalDuration <= 0) {
            if (schedule.activeFile != null) {
                closeMp4(pos);
                schedule.activeFile = null;
                schedule.currentIndex = -1;
                schedule.cycleStart = -1;
            }
            return;
        }

        long fullTime = world.method_8532();
        int dayTime = (int) (fullTime % 24000L);
        // startHour -1 keeps the channel on air all day. Otherwise it is off air from dayTime 0
        // until startHour * 1000 (hour 6 means dayTime 6000). Each day the cycle therefore resets,
        // and the playlist restarts at entry 0 once the hour is reached. Hour 0 never goes off
        // air.
        boolean onAir = schedule.startHour < 0 || dayTime >= schedule.startHour * 1000;

        if (!onAir) {
            if (schedule.activeFile != null) {
                closeMp4(pos);
                schedule.activeFile = null;
                schedule.currentIndex = -1;
                schedule.cycleStart = -1;
            }
            return;
        }

        // cycleStart comes from the first on-air evaluation, not from the start hour itself. A
        // schedule created mid-day, for example after a chunk reload, begins at entry 0 at that
        // moment.
        if (schedule.cycleStart < 0) {
            // First evaluation since on-air began: start at the first entry of the playlist.
            schedule.cycleStart = fullTime;
            schedule.currentIndex = 0;
        } else {
            // Example: durations {30, 45} give a 75 s cycle. 2200 ticks since cycleStart is 110 s,
            // and 110 % 75 = 35, which falls in entry 1.
            double elapsedSeconds = (fullTime - schedule.cycleStart) / 20.0;
            double cycleSeconds = elapsedSeconds % schedule.totalDuration;
            schedule.currentIndex = indexForElapsed(schedule, cycleSeconds);
        }

        String target = schedule.playlist.get(schedule.currentIndex);
        // A name repeated in consecutive entries keeps the running feed instead of reopening it.
        // This also holds when the cycle wraps from the last entry back to an identical first one.
        if (!target.equals(schedule.activeFile)) {
            closeMp4(pos);
            schedule.activeFile = target;
        }
        // This also recreates the feed after closeMp4 dropped it. If the name resolves outside the
        // mp4 directory, nothing airs for this entry and the lookup is retried every tick.
        if (schedule.activeFile != null && !mp4Feeds.containsKey(pos)) {
            File file = resolveInside(mp4Dir(), schedule.activeFile);
            if (file == null) {
                return;
            }
            Mp4AudioSource audio = new Mp4AudioSource(file);
            mp4AudioSources.put(pos, audio);
            mp4Feeds.put(pos, new Mp4Feed(file, audio));
        }
    }

    /** Maps an elapsed (cycle-relative) time to the playlist index playing at that moment. */
    private static int indexForElapsed(Mp4Schedule schedule, double elapsedSeconds) {
        double cumulative = 0;
        for (int i = 0; i < schedule.durations.length; i++) {
            if (elapsedSeconds < cumulative + schedule.durations[i]) {
                return i;
            }
            cumulative += schedule.durations[i];
        }
        // Covers an elapsed time that lands at or past the summed durations through rounding.
        // durations has one slot per playlist entry, so this index is valid.
        return schedule.durations.length - 1;
    }

    /**
     * Finds the best signal for a channel as received by a tv standing at {@code tvPos}.
     * Among candidates that are still in range (noise below 1) the strongest one wins.
     */
    public TvSource findSource(class_2338 tvPos, int channel) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return null;
        }
        TvSource best = null;
        for (Map.Entry<class_2338, CameraFeed> entry : cameraFeeds.entrySet()) {
            class_2338 sourcePos = entry.getKey();
            if (!(client.field_1687.method_8321(sourcePos) instanceof CameraBlockEntity camera)
                    || camera.getFrequency() != channel) {
                continue;
            }
            // Example: a camera 100 blocks away is noise 0.5. An mp4 transmitter 150 blocks away
            // is 0.375 and wins over it.
            float noise = dist(sourcePos, tvPos) / CAMERA_RANGE;
            // The strict comparison keeps the first candidate on ties, and cameras are scanned
            // first. Among equal candidates in one map, the winner follows HashMap iteration
            // order.
            if (noise < 1.0f && (best == null || noise < best.noise)) {
                best = new TvSource(entry.getValue(), sourcePos, noise, false);
            }
        }
        for (Map.Entry<class_2338, Mp4Feed> entry : mp4Feeds.entrySet()) {
            class_2338 sourcePos = entry.getKey();
            if (!(client.field_1687.method_8321(sourcePos) instanceof Mp4TransmitterBlockEntity mp4)
                    || mp4.getFrequency() != channel) {
                continue;
            }
            float noise = dist(sourcePos, tvPos) / MP4_RANGE;
            if (noise < 1.0f && (best == null || noise < best.noise)) {
                best = new TvSource(entry.getValue(), sourcePos, noise, true);
            }
        }
        for (Map.Entry<class_2338, TapeFeed> entry : tapeFeeds.entrySet()) {
            class_2338 sourcePos = entry.getKey();
            // Only tape transmitters are tunable by channel. Tape player feeds are never returned
            // here and are reached through getTapeFeed.
            if (!(client.field_1687.method_8321(sourcePos) instanceof TapeTransmitterBlockEntity transmitter)
                    || transmitter.getFrequency() != channel) {
                continue;
            }
            float noise = dist(sourcePos, tvPos) / MP4_RANGE;
            if (noise < 1.0f && (best == null || noise < best.noise)) {
                // Reported with mp4 = true so that noteTvAudio routes the tape audio through a tv
                // sink.
                best = new TvSource(entry.getValue(), sourcePos, noise, true);
            }
        }
        return best;
    }

    /**
     * Routes a tv's audio for the signal it currently shows: mp4/tape audio goes through a
     * tv audio sink, camera audio through the sound relay. Pass null (or a lost signal) to
     * drop the tv's camera relay.
     */
    public void noteTvAudio(class_2338 tvPos, TvSource source) {
        // Dropping the relay here does not close the tv's audio sink. The sink is released at the
        // next tick because the tv was not marked active.
        if (source == null || source.noise >= 1.0f) {
            cameraRelays.remove(tvPos);
            return;
        }
        if (!source.mp4) {
            // Camera signal: relay its world sounds into this tv.
            Mp4TvAudio sink = tvAudio.remove(tvPos);
            if (sink != null) {
                sink.close();
            }
            // A camera 50 blocks away gives noise 0.25 and gain 0.75. Any mp4/tape sink is closed
            // first, so only one audio path plays per tv.
            cameraRelays.put(tvPos, new CameraRelay(source.sourcePos, Math.max(0f, 1f - source.noise)));
            activeCameraRelays.add(tvPos);
            return;
        }
        cameraRelays.remove(tvPos);
        // The audio source of whatever the tv shows: tape transmitter or mp4 broadcast.
        TvAudioSource audio = tapeAudioSources.get(source.sourcePos);
        if (audio == null) {
            audio = mp4AudioSources.get(source.sourcePos);
        }
        if (audio == null || !audio.hasAudio()) {
            Mp4TvAudio sink = tvAudio.remove(tvPos);
            if (sink != null) {
                sink.close();
            }
            return;
        }
        Mp4TvAudio sink = tvAudio.get(tvPos);
        // This is an identity comparison. A new audio source object at the same transmitter, such
        // as after the schedule moves to another file, replaces the sink.
        if (sink == null || sink.getSource() != audio) {
            if (sink != null) {
                sink.close();
            }
            sink = new Mp4TvAudio(audio, tvPos.method_10263() + 0.5, tvPos.method_10264() + 0.5,
                    tvPos.method_10260() + 0.5, 0f);
            tvAudio.put(tvPos, sink);
        }
        sink.setPosition(tvPos.method_10263() + 0.5, tvPos.method_10264() + 0.5, tvPos.method_10260() + 0.5);
        // Same rule as the relay: an mp4 transmitter 100 blocks away is noise 0.25, so gain 0.75.
        sink.setGain(1f - source.noise);
        activeTvAudio.add(tvPos);
    }

    /**
     * Sound relay hook: sounds played within {@link #CAMERA_AUDIO_RANGE} of a relayed camera
     * are re-played at every tv watching that camera.
     */
    public void onSoundPlayed(class_1113 sound, int delay) {
        if (relaying || cameraRelays.isEmpty()) {
            return;
        }
        // Repeating and non-attenuated sounds are not relayed.
        if (sound.method_4787() || sound.method_4777() == class_1113.class_1114.field_5478) {
            return;
        }
        double sx = sound.method_4784();
        double sy = sound.method_4779();
        double sz = sound.method_4778();

        relaying = true;
        try {
            // A sound near several relayed cameras, or near one camera watched by several tvs, is
            // replayed once per tv.
            for (Map.Entry<class_2338, CameraRelay> entry : cameraRelays.entrySet()) {
                CameraRelay relay = entry.getValue();
                double dx = sx - (relay.cameraPos.method_10263() + 0.5);
                double dy = sy - (relay.cameraPos.method_10264() + 0.5);
                double dz = sz - (relay.cameraPos.method_10260() + 0.5);
                // The squared comparison against 32 * 32 = 1024 avoids a square root per relay.
                if (dx * dx + dy * dy + dz * dz > (double) CAMERA_AUDIO_RANGE * CAMERA_AUDIO_RANGE) {
                    continue;
                }
                replayAtTv(sound, delay, entry.getKey(), relay);
            }
        } finally {
            // Cleared in finally so that an exception while replaying cannot leave relaying set
            // and block every later relay.
            relaying = false;
        }
    }

    private static void replayAtTv(class_1113 captured, int delay,
                                   class_2338 tvPos, CameraRelay relay) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        class_1144 soundManager = client.method_1483();
        class_5819 random = class_1113.method_43221();
        class_1113 relayed = new class_1109(
                captured.method_4775(),
                captured.method_4774(),
                captured.method_4781() * relay.gain,
                captured.method_4782(),
                random,
                false,
                0,
                class_1113.class_1114.field_5476,
                tvPos.method_10263() + 0.5,
                tvPos.method_10264() + 0.5,
                tvPos.method_10260() + 0.5,
                false);
        soundManager.method_4872(relayed, delay);
    }

    public void addCamera(class_2338 pos, class_2350 facing) {
        cameraFeeds.putIfAbsent(pos, new CameraFeed(pos, facing));
    }

    public void addMp4(class_2338 pos, int startHour, List<String> playlist) {
        List<String> clean = new ArrayList<>();
        if (playlist != null) {
            for (String name : playlist) {
                if (name != null && !name.isEmpty()) {
                    clean.add(name);
                }
            }
        }
        // Any negative hour becomes -1, meaning always on air. Other hours wrap into 0..23, so 27
        // becomes 3.
        int hour = startHour < 0 ? -1 : Math.floorMod(startHour, 24);

        Mp4Schedule existing = mp4Schedules.get(pos);
        // The comparison runs after cleaning, so a playlist that differs only by null or empty
        // names counts as unchanged.
        if (existing != null && existing.startHour == hour && existing.playlist.equals(clean)) {
            return; // unchanged - don't restart the broadcast
        }

        closeMp4(pos);
        if (clean.isEmpty()) {
            mp4Schedules.remove(pos);
            return;
        }
        Mp4Schedule schedule = new Mp4Schedule();
        schedule.startHour = hour;
        schedule.playlist = clean;
        // Every file is opened and probed here, on each real change of hour or playlist. Names
        // that cannot be resolved or probed count as 60 s each.
        schedule.durations = probeDurations(clean);
        double total = 0;
        for (double duration : schedule.durations) {
            total += duration;
        }
        // Keeps the cycle at least one second long even when every probed duration is tiny.
        schedule.totalDuration = Math.max(total, 1.0);
        mp4Schedules.put(pos, schedule);
    }

    public void removeSource(class_2338 pos) {
        CameraFeed cameraFeed = cameraFeeds.remove(pos);
        if (cameraFeed != null) {
            cameraFeed.close();
        }
        // Tears down every kind of source at pos, including a running tape capture, whatever block
        // stood there.
        closeMp4(pos);
        mp4Schedules.remove(pos);
        closeTapeFeed(pos);
        TapeRecorder.getInstance().end(pos);
    }

    /**
     * Synchronizes the client-side recording/source state for a tape block: starts a capture
     * when the camera should be recording, ends it when not, and attaches/detaches the
     * tape-video feed of transmitters and players.
     */
    public void onTapeSync(class_638 world, class_2338 pos, String recordingId) {
        // A null world counts as no block entity, so nothing changes.
        class_2586 blockEntity = world == null ? null : world.method_8321(pos);
        if (blockEntity instanceof TapeCameraBlockEntity camera) {
            // An empty id, or a camera that is no longer recording, ends the capture.
            if (!recordingId.isEmpty() && camera.isRecording()) {
                class_2680 state = world.method_8320(pos);
                class_2350 facing = state.method_28498(TapeCameraBlock.FACING)
                        ? state.method_11654(TapeCameraBlock.FACING) : class_2350.field_11043;
                TapeRecorder.getInstance().begin(pos, facing, recordingId, camera.getFps());
            } else {
                TapeRecorder.getInstance().end(pos);
            }
        } else if (blockEntity instanceof TapeTransmitterBlockEntity
                || blockEntity instanceof TapePlayerBlockEntity) {
            if (recordingId.isEmpty()) {
                closeTapeFeed(pos);
            } else {
                addTapeFeed(pos, recordingId);
            }
        }
    }

    /** Attaches a tape-video feed to a transmitter/player block holding the given tape. */
    public void addTapeFeed(class_2338 pos, String recordingId) {
        File dir = resolveInside(tapesDir(), recordingId);
        // If the name escapes the tapes directory or the recording directory is missing, any
        // current feed at pos is detached.
        if (dir == null || !dir.isDirectory()) {
            closeTapeFeed(pos);
            return;
        }
        class_310 client = class_310.method_1551();
        class_2586 blockEntity = client.field_1687 == null ? null : client.field_1687.method_8321(pos);
        int fps = resolveFps(dir, blockEntity);

        // Unlike addMp4, this always replaces the feed with a new TapeFeed, even for the same
        // recording id. The fps is resolved before the old feed is closed.
        closeTapeFeed(pos); // rebuild cleanly if the tape changed
        // Audio is optional. Without audio.vtap the tape plays as video only, and noteTvAudio
        // finds no tape audio source here.
        if (new File(dir, "audio.vtap").isFile()) {
            tapeAudioSources.put(pos, new TapeAudioSource(dir));
        }
        tapeFeeds.put(pos, new TapeFeed(recordingId, dir, fps));
    }

    /** The viewing feed of a tape transmitter/player block, for tuners. */
    public ChannelFeed getTapeFeed(class_2338 pos) {
        return tapeFeeds.get(pos);
    }

    private void closeTapeFeed(class_2338 pos) {
        TapeFeed feed = tapeFeeds.remove(pos);
        if (feed != null) {
            feed.close();
        }
        TapeAudioSource audio = tapeAudioSources.remove(pos);
        if (audio != null) {
            audio.close();
        }
    }

    /** Frame rate source for a tape feed: the holding block entity first, the file second. */
    private static int resolveFps(File dir, class_2586 blockEntity) {
        if (blockEntity instanceof TapeTransmitterBlockEntity transmitter) {
            int fps = VideoTapeItem.getFps(transmitter.getTape());
            if (fps > 0) {
                return fps;
            }
        } else if (blockEntity instanceof TapePlayerBlockEntity tapePlayer) {
            int fps = VideoTapeItem.getFps(tapePlayer.getTape());
            if (fps > 0) {
                return fps;
            }
        }
        int fileFps = TapeCodec.readFps(dir);
        // 5 fps is used when neither the tape item nor the file gives a positive rate.
        return fileFps > 0 ? fileFps : VideoTapeItem.DEFAULT_FPS;
    }

    private static File tapesDir() {
        File dir = new File(class_310.method_1551().field_1697, "tapes");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void closeMp4(class_2338 pos) {
        Mp4Feed mp4Feed = mp4Feeds.remove(pos);
        if (mp4Feed != null) {
            mp4Feed.close();
        }
        Mp4AudioSource audio = mp4AudioSources.remove(pos);
        if (audio != null) {
            audio.close();
        }
    }

    /** Per-entry durations; entries that cannot be probed get a fixed fallback length. */
    private static double[] probeDurations(List<String> names) {
        double[] durations = new double[names.size()];
        for (int i = 0; i < names.size(); i++) {
            File file = resolveInside(mp4Dir(), names.get(i));
            double duration = file == null ? 0 : probeDuration(file);
            durations[i] = duration > 0 ? duration : FALLBACK_FILE_SECONDS;
        }
        return durations;
    }

    /** Reads the video track duration of an mp4 file, or 0 when it cannot be read. */
    private static double probeDuration(File file) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            DemuxerTrack video = demuxer.getVideoTrack();
            if (video != null) {
                DemuxerTrackMeta meta = video.getMeta();
                if (meta != null) {
                    // The schedule treats this value as seconds.
                    return meta.getTotalDuration();
                }
            }
        } catch (Throwable t) {
            Cameramen.LOGGER.warn("MP4 duration probe failed for {}: {}", file.getName(), t.getMessage());
        }
        return 0;
    }

    public void closeAll() {
        for (CameraFeed feed : cameraFeeds.values()) {
            feed.close();
        }
        for (Mp4Feed feed : mp4Feeds.values()) {
            feed.close();
        }
        for (TapeFeed feed : tapeFeeds.values()) {
            feed.close();
        }
        for (Mp4AudioSource audio : mp4AudioSources.values()) {
            audio.close();
        }
        for (TapeAudioSource audio : tapeAudioSources.values()) {
            audio.close();
        }
        for (Mp4TvAudio sink : tvAudio.values()) {
            sink.close();
        }
        // Maps are cleared only after every feed, source and sink has been closed, because
        // clearing first would lose the references.
        cameraFeeds.clear();
        mp4Feeds.clear();
        tapeFeeds.clear();
        mp4AudioSources.clear();
        tapeAudioSources.clear();
        mp4Schedules.clear();
        tvAudio.clear();
        activeTvAudio.clear();
        cameraRelays.clear();
        activeCameraRelays.clear();
        // End any in-progress tape captures.
        for (class_2338 pos : new ArrayList<>(TapeRecorder.getInstance().getRecordingKeys())) {
            TapeRecorder.getInstance().end(pos);
        }
        TapeAudioMixer.getInstance().closeAll();
    }

    /** Resolves a name below a base directory, or null when it would point outside of it. */
    private static File resolveInside(File base, String name) {
        try {
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path resolved = basePath.resolve(name).normalize();
            // Rejects names that leave the base after normalization ("../x", "a/../../x"). Also
            // rejects names that resolve to the base itself ("." or "a/.."), so callers never get
            // the directory back as a file.
            if (!resolved.startsWith(basePath) || resolved.equals(basePath)) {
                return null;
            }
        } catch (InvalidPathException e) {
            return null;
        }
        // Joins the unnormalized name to base; the check above already showed it stays inside.
        return new File(base, name);
    }

    private static float dist(class_2338 from, class_2338 to) {
        return (float) Math.sqrt(from.method_10262(to));
    }

    private static File mp4Dir() {
        File dir = new File(class_310.method_1551().field_1697, "mp4");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
