/*
 * Allows one reservation per account UUID per 24 hours and keeps each account's last reservation
 * time in a JSON file. Each check holds a JVM-wide monitor and an OS file lock on a sibling .lock
 * file, re-reads the state file and compares the stored time with the clock. Only a successful
 * reserve writes the updated map back, by atomic replace. Reading is strict: malformed, oversized,
 * unknown or duplicated content fails with IOException rather than being treated as empty.
 */
package zalneza.donut;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Clock;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public final class DailyPaymentLimiter {
	/**
	 * 86_400_000 ms, one day.
	 */
	public static final long INTERVAL_MILLIS = 24L * 60L * 60L * 1_000L;
	/**
	 * The 1 MiB cap is checked both on the reported file size and on the bytes actually read.
	 */
	private static final int MAX_FILE_BYTES = 1_048_576;
	/**
	 * The account cap is enforced both when reading and before a new account is added.
	 */
	private static final int MAX_ACCOUNTS = 1_024;
	/**
	 * The monitor is static, so every limiter in this JVM serializes on it; a FileLock alone
	 * throws OverlappingFileLockException when the same JVM already holds an overlapping lock.
	 */
	private static final Object JVM_LOCK = new Object();

	private final Path stateFile;
	private final Path lockFile;
	private final Clock clock;

	public DailyPaymentLimiter(Path stateFile, Clock clock) {
		this.stateFile = Objects.requireNonNull(stateFile, "stateFile").toAbsolutePath().normalize();
		if (this.stateFile.getFileName() == null) {
			throw new IllegalArgumentException("stateFile must name a file");
		}
		// For example, state.json gets state.json.lock in the same directory.
		this.lockFile = this.stateFile.resolveSibling(this.stateFile.getFileName() + ".lock");
		this.clock = Objects.requireNonNull(clock, "clock");
	}

	public boolean isEligible(UUID accountId) throws IOException {
		return millisUntilEligible(accountId) == 0L;
	}

	/** Returns zero when eligible or the required delay without reserving the next interval. */
	public long millisUntilEligible(UUID accountId) throws IOException {
		return check(Objects.requireNonNull(accountId, "accountId"), false);
	}

	/** Reserves this account for one interval only when it is eligible. */
	public boolean reserve(UUID accountId) throws IOException {
		return check(Objects.requireNonNull(accountId, "accountId"), true) == 0L;
	}

	private long check(UUID accountId, boolean reserve) throws IOException {
		synchronized (JVM_LOCK) {
			Files.createDirectories(this.stateFile.getParent());
			try (FileChannel channel = FileChannel.open(this.lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
					FileLock ignored = channel.lock()) {
				// State is read inside the lock, so each decision uses the latest state written by
				// any process.
				Map<String, Long> accounts = readState();
				long now = this.clock.millis();
				if (now < 0L) {
					throw new IOException("Payment limiter requires a nonnegative clock timestamp");
				}
				String account = accountId.toString();
				Long previous = accounts.get(account);
				// An account with no stored time is eligible immediately.
				long remaining = previous == null ? 0L : remainingMillis(previous, now);
				if (remaining > 0L) {
					return remaining;
				}
				// Query mode returns without writing, so eligibility checks never use up the
				// interval.
				if (!reserve) {
					return 0L;
				}
				// Only new accounts count against the cap; reserving an existing one again just
				// updates its time.
				if (previous == null && accounts.size() >= MAX_ACCOUNTS) {
					throw new IOException("Payment limiter state has too many accounts");
				}
				accounts.put(account, now);
				// The write happens while the lock is still held, so no other checker can read the
				// old state in between.
				writeState(accounts);
				return 0L;
			}
		}
	}

	/** Fails closed across clock rollback and saturates instead of overflowing abnormal skew. */
	private static long remainingMillis(long previous, long now) {
		if (now >= previous) {
			// With previous 1_000 and now 61_000, 86_400_000 - 60_000 leaves 86_340_000 ms.
			return Math.max(0L, INTERVAL_MILLIS - (now - previous));
		}
		// When the clock is behind the stored time, the wait is the rollback plus a full interval;
		// previous 10_000 and now 4_000 give 86_406_000.
		long rollbackDistance = previous - now;
		return rollbackDistance > Long.MAX_VALUE - INTERVAL_MILLIS
				? Long.MAX_VALUE
				: rollbackDistance + INTERVAL_MILLIS;
	}

	private Map<String, Long> readState() throws IOException {
		final BasicFileAttributes attributes;
		try {
			// NOFOLLOW_LINKS makes a symbolic link count as non-regular, so it is rejected below.
			attributes = Files.readAttributes(this.stateFile, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
		} catch (NoSuchFileException absent) {
			return new TreeMap<>();
		}
		if (!attributes.isRegularFile() || attributes.size() > MAX_FILE_BYTES) {
			throw new IOException("Payment limiter state is not a bounded regular file: " + this.stateFile);
		}
		final byte[] bytes;
		try (InputStream stream = Files.newInputStream(this.stateFile)) {
			// Reading one extra byte catches a file that grew after the size check.
			bytes = stream.readNBytes(MAX_FILE_BYTES + 1);
		}
		if (bytes.length > MAX_FILE_BYTES) {
			throw new IOException("Payment limiter state exceeds its size limit");
		}
		// The decoder throws on bad UTF-8 instead of substituting replacement characters.
		String source = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(bytes))
				.toString();
		try (JsonReader reader = new JsonReader(new StringReader(source))) {
			reader.setStrictness(Strictness.STRICT);
			// seen catches repeated top-level keys, which JsonReader itself would accept.
			HashSet<String> seen = new HashSet<>();
			Map<String, Long> accounts = null;
			require(reader.peek() == JsonToken.BEGIN_OBJECT, "State must be an object");
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				require(seen.add(key), "Duplicate state property");
				switch (key) {
					case "schemaVersion" -> require(readTimestamp(reader) == 1L, "Unsupported schemaVersion");
					case "accounts" -> accounts = readAccounts(reader);
					default -> throw new IOException("Unknown payment limiter property: " + key);
				}
			}
			reader.endObject();
			// Both properties must appear exactly once, in either order.
			require(seen.size() == 2 && accounts != null, "Missing state properties");
			require(reader.peek() == JsonToken.END_DOCUMENT, "Trailing state content");
			return accounts;
		} catch (IllegalArgumentException | IllegalStateException exception) {
			throw new IOException("Invalid payment limiter state: " + this.stateFile, exception);
		}
	}

	private Map<String, Long> readAccounts(JsonReader reader) throws IOException {
		require(reader.peek() == JsonToken.BEGIN_OBJECT, "accounts must be an object");
		Map<String, Long> accounts = new TreeMap<>();
		reader.beginObject();
		while (reader.hasNext()) {
			String account = reader.nextName();
			// The round trip through UUID rejects non-canonical spellings, such as uppercase hex.
			require(UUID.fromString(account).toString().equals(account), "Account UUID must be canonical");
			require(!accounts.containsKey(account), "Duplicate account UUID");
			require(accounts.size() < MAX_ACCOUNTS, "Too many payment limiter accounts");
			accounts.put(account, readTimestamp(reader));
		}
		reader.endObject();
		return accounts;
	}

	private long readTimestamp(JsonReader reader) throws IOException {
		require(reader.peek() == JsonToken.NUMBER, "Timestamp must be a number");
		// Taking the raw number text lets the pattern reject decimals, exponents, signs and
		// leading zeros.
		String value = reader.nextString();
		require(value.matches("0|[1-9][0-9]*"), "Timestamp must be a nonnegative decimal integer");
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException exception) {
			// Digit strings beyond Long.MAX_VALUE fail to parse and are reported as IOException.
			throw new IOException("Timestamp is outside the supported range", exception);
		}
	}

	private void writeState(Map<String, Long> accounts) throws IOException {
		JsonObject json = new JsonObject();
		json.addProperty("schemaVersion", 1);
		JsonObject entries = new JsonObject();
		// Because readState builds a TreeMap, account keys are written in sorted order.
		accounts.forEach(entries::addProperty);
		json.add("accounts", entries);
		byte[] bytes = (new GsonBuilder().setPrettyPrinting().create().toJson(json)
				+ System.lineSeparator()).getBytes(StandardCharsets.UTF_8);
		// The temporary file sits in the same directory, so the move stays on one filesystem and
		// can be atomic.
		Path temporary = Files.createTempFile(this.stateFile.getParent(), "zalneza-money-state-", ".tmp");
		try {
			try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.WRITE,
					StandardOpenOption.TRUNCATE_EXISTING)) {
				ByteBuffer buffer = ByteBuffer.wrap(bytes);
				while (buffer.hasRemaining()) {
					channel.write(buffer);
				}
				// Contents and metadata reach the disk before the rename makes them visible.
				channel.force(true);
			}
			// Readers see either the old file or the complete new one, never a partial write.
			Files.move(temporary, this.stateFile, StandardCopyOption.ATOMIC_MOVE,
					StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move the temporary name no longer exists, so this only cleans up
			// after a failure.
			Files.deleteIfExists(temporary);
		}
	}

	private static void require(boolean condition, String message) throws IOException {
		if (!condition) {
			throw new IOException(message);
		}
	}
}
