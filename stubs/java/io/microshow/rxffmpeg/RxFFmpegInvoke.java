// Stand-in for the RxFFmpeg library's runner: runs the system's ffmpeg binary on a worker
// thread and reports its progress (from ffmpeg's -progress output) on the main thread.
package io.microshow.rxffmpeg;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    private static final int TAIL_LINES = 10;
    private static final Pattern DURATION =
            Pattern.compile("Duration:\\s*(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        final String[] args = command == null ? new String[0] : command.clone();
        return Flowable.<RxFFmpegProgress>create(emitter -> run(args, emitter), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void run(String[] args, FlowableEmitter<RxFFmpegProgress> emitter) {
        // Starts an external ffmpeg program from the system path, with fixed flags put before the
        // given arguments, unlike RxFFmpeg, which runs its bundled native ffmpeg inside the app
        // process.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-progress", "pipe:1", "-nostats"));
        cmd.addAll(Arrays.asList(args));

        final Process process;
        try {
            process = new ProcessBuilder(cmd).start();
        } catch (Exception e) {
            emitter.tryOnError(e);
            return;
        }
        emitter.setCancellable(process::destroy);

        final Deque<String> tail = new ArrayDeque<>();
        final AtomicLong durationMs = new AtomicLong(-1);
        Thread stderr = new Thread(() -> drainStderr(process, tail, durationMs), "ffmpeg-stderr");
        stderr.setDaemon(true);
        stderr.start();

        try (BufferedReader out = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            long outTimeUs = 0;
            boolean haveUs = false;
            String line;
            while ((line = out.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("out_time_us") || (key.equals("out_time_ms") && !haveUs)) {
                    // ffmpeg writes microseconds under both keys
                    try {
                        outTimeUs = Math.max(0, Long.parseLong(value));
                        haveUs |= key.equals("out_time_us");
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                } else if (key.equals("progress")) {
                    long outMs = outTimeUs / 1000;
                    long total = durationMs.get();
                    int percent;
                    if (value.equals("end")) {
                        percent = 100;
                    } else if (total > 0) {
                        percent = (int) Math.max(0, Math.min(100, outMs * 100 / total));
                    } else {
                        percent = 0;
                    }
                    if (!emitter.isCancelled()) emitter.onNext(new RxFFmpegProgress(percent, outMs));
                }
            }
            int exit = process.waitFor();
            stderr.join(2000);
            if (emitter.isCancelled()) return;
            if (exit == 0) {
                emitter.onComplete();
            } else {
                String message;
                synchronized (tail) {
                    message = String.join("\n", tail);
                }
                emitter.tryOnError(new RuntimeException(
                        message.isEmpty() ? "ffmpeg exited with code " + exit : message));
            }
        } catch (Exception e) {
            process.destroy();
            emitter.tryOnError(e);
        }
    }

    private static void drainStderr(Process process, Deque<String> tail, AtomicLong durationMs) {
        try (BufferedReader err = new BufferedReader(
                new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = err.readLine()) != null) {
                if (durationMs.get() < 0) {
                    Matcher m = DURATION.matcher(line);
                    if (m.find()) {
                        long ms = Long.parseLong(m.group(1)) * 3_600_000L
                                + Long.parseLong(m.group(2)) * 60_000L
                                + Math.round(Double.parseDouble(m.group(3)) * 1000);
                        durationMs.set(ms);
                    }
                }
                synchronized (tail) {
                    tail.addLast(line);
                    while (tail.size() > TAIL_LINES) tail.removeFirst();
                }
            }
        } catch (Exception ignored) {
            // stream closed when the process is destroyed
        }
    }
}
