/*
 * Adapts a Mekmi MekFeEnergyState to the energy interfaces of Flux Networks (long, BigNumber and
 * BigInteger), Mekanism strict energy and NeoForge FE. The factory methods build
 * java.lang.reflect.Proxy objects whose InvocationHandler records pick a behaviour by method name.
 * Those handlers call shared static helpers that receive into or consume from the state and write
 * rate-limited debug logs through one shared ConcurrentMap. Each adapter comes in a receive-only,
 * an extract-only and a bidirectional form, and the bidirectional form charges an input state and
 * drains an output state. pushToAdjacentNumber works in the other direction: it looks up a
 * neighbour's capabilities in a fixed order and debits the source only by what a
 * simulate-then-execute exchange reports as accepted.
 */
package icu.kudikan.mekmi.integration.flux;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.integration.energy.MekBigIntegerEnergyStorage;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.parallelapi.energy.BigIntegerEnergyStorage;
import icu.kudikan.parallelapi.energy.BigNumberValues;
import icu.kudikan.parallelapi.energy.ParallelEnergyCapabilities;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

/**
 * Bridges Mekmi energy state to Flux Networks, Mekanism and NeoForge energy
 * capabilities.
 *
 * <p>The Flux long-energy storage interface and the optional Flux BigInteger
 * interface and capability are looked up by name at runtime, so the adapters
 * degrade to {@code null} or a Mekmi-only proxy when they are absent.</p>
 */
public final class FluxNetworksEnergyIntegration {
	/**
	 * These names are loaded with Class.forName when an adapter is built, so a class that is
	 * missing or cannot link turns into a null adapter instead of a failure when this class
	 * initialises.
	 */
	private static final String STORAGE_CLASS = "sonar.fluxnetworks.api.energy.IFNEnergyStorage";
	private static final String BIG_INTEGER_STORAGE_CLASS = "sonar.fluxnetworks.api.energy.IBigIntegerEnergyStorage";
	private static final String CAPABILITIES_CLASS = "sonar.fluxnetworks.api.FluxCapabilities";

	/**
	 * Mekmi's own BigInteger block capability. When a BigInteger neighbour is looked up, it is
	 * asked second, after the native Flux one.
	 */
	private static final @Nullable BlockCapability<BigIntegerEnergyStorage, Direction> LOCAL_BIG_INTEGER_CAPABILITY =
			ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY;
	/**
	 * The Flux long-energy capability, read directly and cast once when the class initialises.
	 */
	private static final @Nullable BlockCapability<Object, Direction> FLUX_LONG_CAPABILITY = castCapability(FluxCapabilities.BLOCK);
	/**
	 * Candidate field names on the Flux capabilities class, tried in this order; the value stays
	 * null if none of them holds a BlockCapability.
	 */
	private static final @Nullable BlockCapability<Object, Direction> NATIVE_BIG_INTEGER_CAPABILITY =
			resolveOptionalCapability("BIG_INTEGER_ENERGY", "BIG_INTEGER_BLOCK");

	/**
	 * Minimum gap between two debug lines that share the same operation, owner and simulate flag.
	 */
	private static final long TRANSFER_LOG_INTERVAL_MS = 5_000L;
	/**
	 * Last log time for each key built in logTransfer. It is shared by all adapters and threads,
	 * and nothing here removes entries, so it keeps one entry per distinct key seen.
	 */
	private static final ConcurrentMap<String, Long> LAST_TRANSFER_LOG_MILLIS = new ConcurrentHashMap<>();

	private FluxNetworksEnergyIntegration() {
	}

	public static @Nullable BlockCapability<Object, Direction> blockCapability() {
		return FLUX_LONG_CAPABILITY;
	}

	public static @Nullable BlockCapability<Object, Direction> bigNumberBlockCapability() {
		return castCapability(FluxCapabilities.BIG_NUMBER_BLOCK);
	}

	public static @Nullable BlockCapability<Object, Direction> bigIntegerBlockCapability() {
		// The raw cast widens the locally typed capability to the Object-typed signature that the
		// Flux capabilities use, so pushToAdjacentNumber can treat both BigInteger sources alike.
		return (BlockCapability) LOCAL_BIG_INTEGER_CAPABILITY;
	}

	public static @Nullable BlockCapability<Object, Direction> nativeBigIntegerBlockCapability() {
		return NATIVE_BIG_INTEGER_CAPABILITY;
	}

	public static boolean bigNumberAvailable() {
		return true;
	}

	public static boolean bigIntegerAvailable() {
		// True when either BigInteger capability resolved; having just one of them is enough.
		return nativeBigIntegerBlockCapability() != null || bigIntegerBlockCapability() != null;
	}

	@SuppressWarnings("unchecked")
	private static @Nullable BlockCapability<Object, Direction> castCapability(@Nullable BlockCapability<?, Direction> capability) {
		// This is an unchecked cast only, and the payload type is erased at runtime. Callers
		// therefore have to check the type of the returned object themselves, as the
		// capabilityTarget overload with a Class argument does.
		return (BlockCapability<Object, Direction>) capability;
	}

	@SuppressWarnings("unchecked")
	@SafeVarargs
	private static @Nullable BlockCapability<Object, Direction> resolveOptionalCapability(String... fields) {
		try {
			// Any reflective failure here, such as a missing capabilities class or an
			// IllegalAccessException on a field, ends the whole search with null.
			Class<?> capabilities = Class.forName(CAPABILITIES_CLASS);
			for (String field : fields) {
				try {
					// getField sees public fields only, and get(null) reads them as statics. A
					// field that is missing, or that holds something other than a BlockCapability,
					// moves the loop on to the next name.
					Object capability = capabilities.getField(field).get(null);
					if (capability instanceof BlockCapability<?, ?> blockCapability) {
						return (BlockCapability<Object, Direction>) blockCapability;
					}
				} catch (NoSuchFieldException ignored) {
				}
			}
			return null;
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	public static @Nullable Object createEnergyStorage(MekFeEnergyState state) {
		// Convenience overload whose log owner label is a fixed placeholder string.
		return createEnergyStorage(state, () -> "unknown compact EBF");
	}

	public static @Nullable Object createEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		try {
			// The proxy is defined in the interface's own class loader so that loader can see the
			// interface. EnergyHandler makes it a receive-only endpoint, and any load or link
			// failure gives null.
			Class<?> storage = Class.forName(STORAGE_CLASS);
			return Proxy.newProxyInstance(
					storage.getClassLoader(),
					new Class<?>[] {storage},
					new EnergyHandler(state, owner)
			);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	/**
	 * Creates an extraction-only FE adapter for transient generator buffers.
	 */
	public static @Nullable Object createExtractableEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		try {
			// Same construction as the receive-only adapter, but ExtractableEnergyHandler only
			// drains the state.
			Class<?> storage = Class.forName(STORAGE_CLASS);
			return Proxy.newProxyInstance(
					storage.getClassLoader(),
					new Class<?>[] {storage},
					new ExtractableEnergyHandler(state, owner)
			);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	/**
	 * Creates a Flux FE endpoint for a compact generator that has both a
	 * startup buffer and generated-output buffer: energy is received into the
	 * input buffer and extracted from the output buffer.
	 */
	public static @Nullable Object createBidirectionalEnergyStorage(
			MekFeEnergyState input,
			MekFeEnergyState output,
			Supplier<String> owner
	) {
		try {
			// Receive calls go to input and extract calls go to output; null is returned on the
			// same load or link failures.
			Class<?> storage = Class.forName(STORAGE_CLASS);
			return Proxy.newProxyInstance(
					storage.getClassLoader(),
					new Class<?>[] {storage},
					new BidirectionalEnergyHandler(input, output, owner)
			);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	/**
	 * Creates the Ultimate-compatible BigNumber adapter.
	 */
	public static @Nullable Object createBigNumberEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		// Here IBigNumberEnergyStorage is referenced directly instead of being loaded by name, so
		// this path has no catch and no null return.
		return Proxy.newProxyInstance(
				IBigNumberEnergyStorage.class.getClassLoader(),
				new Class<?>[] {IBigNumberEnergyStorage.class},
				new BigNumberEnergyHandler(state, owner)
		);
	}

	/**
	 * Extraction-only Ultimate-compatible BigNumber adapter for generated-power
	 * buffers. Receiving into it always yields zero.
	 */
	public static @Nullable Object createExtractableBigNumberEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		// ExtractableBigNumberEnergyHandler answers receiveEnergy with zero and serves
		// extractEnergy from the state.
		return Proxy.newProxyInstance(
				IBigNumberEnergyStorage.class.getClassLoader(),
				new Class<?>[] {IBigNumberEnergyStorage.class},
				new ExtractableBigNumberEnergyHandler(state, owner)
		);
	}

	public static @Nullable Object createBidirectionalBigNumberEnergyStorage(
			MekFeEnergyState input,
			MekFeEnergyState output,
			Supplier<String> owner
	) {
		// Receiving goes through the input state and extracting through the output state, with
		// stored energy reported from output.
		return Proxy.newProxyInstance(
				IBigNumberEnergyStorage.class.getClassLoader(),
				new Class<?>[] {IBigNumberEnergyStorage.class},
				new BidirectionalBigNumberEnergyHandler(input, output, owner)
		);
	}

	/**
	 * Creates the BigInteger storage proxy. It also implements the Flux
	 * BigInteger interface when that interface is present at runtime.
	 */
	public static @Nullable Object createBigIntegerEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		// Receive-only handler; createBigIntegerProxy decides which interfaces the proxy
		// implements.
		return createBigIntegerProxy(new BigIntegerEnergyHandler(state, owner));
	}

	/**
	 * BigInteger equivalent of
	 * {@link #createExtractableEnergyStorage(MekFeEnergyState, Supplier)}.
	 */
	public static @Nullable Object createExtractableBigIntegerEnergyStorage(MekFeEnergyState state, Supplier<String> owner) {
		// Extract-only handler wrapped by the same proxy builder.
		return createBigIntegerProxy(new ExtractableBigIntegerEnergyHandler(state, owner));
	}

	public static @Nullable Object createBidirectionalBigIntegerEnergyStorage(
			MekFeEnergyState input,
			MekFeEnergyState output,
			Supplier<String> owner
	) {
		// Receive goes to input and extract to output, wrapped by the same proxy builder.
		return createBigIntegerProxy(new BidirectionalBigIntegerEnergyHandler(input, output, owner));
	}

	@SuppressWarnings("unchecked")
	private static @Nullable Object createBigIntegerProxy(InvocationHandler handler) {
		try {
			List<Class<?>> interfaces = new ArrayList<>();
			// Every proxy this method returns implements Mekmi's interface; the Flux interface is
			// added only when it loads.
			interfaces.add(MekBigIntegerEnergyStorage.class);
			Class<?> fluxInterface = Class.forName(BIG_INTEGER_STORAGE_CLASS);
			// Proxy accepts interfaces only, so a class under that name is left out instead of
			// making proxy creation fail.
			if (fluxInterface.isInterface()) {
				interfaces.add(fluxInterface);
			}
			// A null loader means the bootstrap loader, which cannot see Mekmi's interface, so
			// Mekmi's loader is used instead. The chosen loader must see every listed interface,
			// otherwise newProxyInstance throws the IllegalArgumentException caught below.
			ClassLoader loader = fluxInterface.getClassLoader() == null
					? MekBigIntegerEnergyStorage.class.getClassLoader()
					: fluxInterface.getClassLoader();
			return Proxy.newProxyInstance(loader, interfaces.toArray(Class<?>[]::new), handler);
		} catch (ClassNotFoundException ignored) {
			// Flux's BigInteger interface is absent; expose only the Mekmi interface.
			return Proxy.newProxyInstance(
					MekBigIntegerEnergyStorage.class.getClassLoader(),
					new Class<?>[] {MekBigIntegerEnergyStorage.class},
					handler
			);
		} catch (LinkageError | IllegalArgumentException exception) {
			// Failures other than a missing class are logged at warn level and produce a null
			// adapter.
			Mekmi.LOGGER.warn("Unable to create compatibility BigInteger energy adapter", exception);
			return null;
		}
	}

	/**
	 * Pushes a compact machine's output buffer into one adjacent energy target.
	 * BigNumber, BigInteger, long Flux, Mekanism STRICT_ENERGY and NeoForge FE
	 * targets are tried in that order, and energy is only moved after a
	 * simulated transfer succeeds.
	 */
	public static BigInteger pushToAdjacent(
			@Nullable Level level,
			BlockPos sourcePos,
			Direction side,
			MekFeEnergyState source,
			Supplier<String> owner
	) {
		// The BigNumber amount actually consumed, converted with toBigIntegerSaturated.
		return BigNumberValues.toBigIntegerSaturated(pushToAdjacentNumber(level, sourcePos, side, source, owner));
	}

	public static BigNumber pushToAdjacentNumber(
			@Nullable Level level,
			BlockPos sourcePos,
			Direction side,
			MekFeEnergyState source,
			Supplier<String> owner
	) {
		// Nothing moves on the client side or when an argument is missing; a null level is allowed
		// and simply yields zero.
		if (level == null || level.isClientSide() || sourcePos == null || side == null || source == null) {
			return BigNumberValues.zero();
		}
		BigNumber available = source.storedNumber();
		// A source holding zero or less ends the call before any neighbour lookup.
		if (!BigNumberValues.isPositive(available)) {
			return BigNumberValues.zero();
		}
		BlockPos targetPos = sourcePos.relative(side);
		BlockState targetState = level.getBlockState(targetPos);
		BlockEntity targetBlockEntity = level.getBlockEntity(targetPos);
		// The neighbour is queried on its face that points back at the source, which is why the
		// side is reversed.
		Direction targetSide = side.getOpposite();
		IBigNumberEnergyStorage bigNumberTarget = capabilityTarget(
				bigNumberBlockCapability(), level, targetPos, targetState, targetBlockEntity, targetSide, IBigNumberEnergyStorage.class
		);
		// Once a BigNumber target is found the method returns whatever happens next. If that
		// target refuses, lower-priority capabilities on the same block are not tried.
		if (bigNumberTarget != null) {
			if (!canReceiveBigNumber(bigNumberTarget)) {
				return BigNumberValues.zero();
			}
			BigNumber accepted = receiveBigNumberTarget(bigNumberTarget, available);
			// Passing false debits the source for real, and the amount debited is what the target
			// reported after the executed receive, clamped to the offer.
			return BigNumberValues.isPositive(accepted)
					? source.consumeEnergy(accepted, false)
					: BigNumberValues.zero();
		}
		// The BigInteger branch runs only when exactBigInteger yields a value. Otherwise it is
		// skipped, and long targets get a saturated offer.
		Optional<BigInteger> exactAvailable = BigNumberValues.exactBigInteger(available);
		if (exactAvailable.isPresent()) {
			// The native Flux capability is asked first; Mekmi's capability is asked only if the
			// native one finds nothing.
			Object bigIntegerTarget = firstCapabilityTarget(
					nativeBigIntegerBlockCapability(),
					bigIntegerBlockCapability(),
					level,
					targetPos,
					targetState,
					targetBlockEntity,
					targetSide
			);
			if (bigIntegerTarget != null) {
				// A target found through the native capability that does not implement
				// BigIntegerEnergyStorage fails this check. The call then returns zero without
				// falling through to long, strict or FE targets.
				if (!canReceiveBigInteger(bigIntegerTarget)) {
					return BigNumberValues.zero();
				}
				BigInteger accepted = receiveBigIntegerTarget(bigIntegerTarget, exactAvailable.get());
				return accepted.signum() > 0
						? source.consumeEnergy(BigNumberValues.of(accepted), false)
						: BigNumberValues.zero();
			}
		}
		IFNEnergyStorage fluxLongTarget = capabilityTarget(
				blockCapability(), level, targetPos, targetState, targetBlockEntity, targetSide, IFNEnergyStorage.class
		);
		// Unlike the branches above, a long Flux target that cannot receive falls through to the
		// Mekanism and FE checks.
		if (fluxLongTarget != null && fluxLongTarget.canReceive()) {
			// toLongSaturated keeps large buffers inside long range before they are offered.
			long offered = BigNumberValues.toLongSaturated(available);
			long accepted = receiveLongTarget(fluxLongTarget, offered);
			return accepted > 0L
					? source.consumeEnergy(BigNumberValues.of(accepted), false)
					: BigNumberValues.zero();
		}
		IStrictEnergyHandler strictTarget = capabilityTarget(
				Capabilities.STRICT_ENERGY.block(), level, targetPos, targetState, targetBlockEntity, targetSide, IStrictEnergyHandler.class
		);
		// Mekanism strict energy has no canReceive gate here; the simulated insert in
		// receiveStrictTarget decides.
		if (strictTarget != null) {
			long offered = BigNumberValues.toLongSaturated(available);
			long accepted = receiveStrictTarget(strictTarget, offered);
			return accepted > 0L
					? source.consumeEnergy(BigNumberValues.of(accepted), false)
					: BigNumberValues.zero();
		}
		IEnergyStorage forgeTarget = capabilityTarget(
				net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK,
				level,
				targetPos,
				targetState,
				targetBlockEntity,
				targetSide,
				IEnergyStorage.class
		);
		if (forgeTarget != null && forgeTarget.canReceive()) {
			int offered = BigNumberValues.toIntSaturated(available);
			// Guards against a conversion result of zero or less, since FE amounts are ints.
			if (offered <= 0) {
				return BigNumberValues.zero();
			}
			// The simulated acceptance is clamped to the range 0 to offered. For example, with
			// offered 1000, a target reporting 1200 becomes 1000 and one reporting 600 stays 600.
			// If the executed call for 600 then returns 550, the source is debited 550.
			int simulated = Math.max(0, Math.min(offered, forgeTarget.receiveEnergy(offered, true)));
			if (simulated <= 0) {
				return BigNumberValues.zero();
			}
			int accepted = Math.max(0, Math.min(simulated, forgeTarget.receiveEnergy(simulated, false)));
			return accepted > 0
					? source.consumeEnergy(BigNumberValues.of(accepted), false)
					: BigNumberValues.zero();
		}
		// No neighbour exposed any supported capability.
		return BigNumberValues.zero();
	}

	@SuppressWarnings("unchecked")
	private static @Nullable Object capabilityTarget(
			@Nullable BlockCapability<Object, Direction> capability,
			Level level,
			BlockPos position,
			BlockState state,
			@Nullable BlockEntity blockEntity,
			Direction side
	) {
		// Untyped lookup used by firstCapabilityTarget. An absent capability, or a provider that
		// throws a RuntimeException or LinkageError, yields null.
		if (capability == null) {
			return null;
		}
		try {
			return capability.getCapability(level, position, state, blockEntity, side);
		} catch (RuntimeException | LinkageError ignored) {
			return null;
		}
	}

	private static <T> @Nullable T capabilityTarget(
			@Nullable BlockCapability<?, Direction> capability,
			Level level,
			BlockPos position,
			BlockState state,
			@Nullable BlockEntity blockEntity,
			Direction side,
			Class<T> type
	) {
		if (capability == null) {
			return null;
		}
		try {
			Object result = capability.getCapability(level, position, state, blockEntity, side);
			// A result of another type counts as absent, so callers get null instead of a
			// ClassCastException.
			return type.isInstance(result) ? type.cast(result) : null;
		} catch (RuntimeException | LinkageError ignored) {
			return null;
		}
	}

	private static @Nullable Object firstCapabilityTarget(
			@Nullable BlockCapability<Object, Direction> first,
			@Nullable BlockCapability<Object, Direction> second,
			Level level,
			BlockPos position,
			BlockState state,
			@Nullable BlockEntity blockEntity,
			Direction side
	) {
		// The second capability is asked only when the first gives null, which includes the case
		// where the first capability itself is null.
		Object target = capabilityTarget(first, level, position, state, blockEntity, side);
		return target != null ? target : capabilityTarget(second, level, position, state, blockEntity, side);
	}

	/**
	 * Asks each adjacent Flux connector to refresh its side transfer for the
	 * side facing this machine.
	 */
	public static void refreshAdjacentFluxPoints(@Nullable BlockEntity machine) {
		// Runs only on the server side of a loaded machine.
		if (machine == null || machine.getLevel() == null || machine.getLevel().isClientSide()) {
			return;
		}
		try {
			// The connector class and method are looked up by name on every call; if either is
			// absent the call does nothing.
			Class<?> connectorType = Class.forName("sonar.fluxnetworks.common.device.TileFluxConnector");
			Method refresh = connectorType.getMethod("updateSideTransfer", Direction.class, BlockEntity.class);
			// For each of the six neighbours that is a connector, the connector's side facing the
			// machine is passed along with the machine. An exception inside a refresh arrives as
			// InvocationTargetException, which is caught outside the loop, so the remaining
			// directions are skipped for that call.
			for (Direction direction : Direction.values()) {
				BlockEntity adjacent = machine.getLevel().getBlockEntity(machine.getBlockPos().relative(direction));
				if (connectorType.isInstance(adjacent)) {
					refresh.invoke(adjacent, direction.getOpposite(), machine);
				}
			}
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}
	}

	/**
	 * Receive-only long Flux adapter. Methods are matched by name alone and not by signature, and
	 * any name not listed reaches the default case and throws.
	 */
	private record EnergyHandler(MekFeEnergyState state, Supplier<String> owner) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			// Proxy passes null for methods with no arguments, so an empty array lets every case
			// index args the same way.
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				case "receiveEnergyL" -> receive(state, owner, (long) args[0], (boolean) args[1]);
				case "extractEnergyL" -> 0L;
				case "getEnergyStoredL" -> state.stored();
				case "getMaxEnergyStoredL" -> state.capacity();
				// Whether the adapter accepts energy depends only on a positive maxInputNumber and
				// not on free space, so a full buffer still reports true.
				case "canReceive" -> state.maxInputNumber().signum() > 0;
				case "canExtract" -> false;
				case "toString" -> "Mekmi Flux FE adapter[" + state.stored() + "/" + state.capacity() + "]";
				// hashCode and equals are identity-based, so two proxies over the same state never
				// compare equal.
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Flux energy method: " + method);
			};
		}
	}

	/**
	 * Extraction-only equivalent of {@link EnergyHandler}; receiving always
	 * reports zero.
	 */
	private record ExtractableEnergyHandler(MekFeEnergyState state, Supplier<String> owner) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				case "receiveEnergyL" -> 0L;
				// extract returns 0 for a request of zero or less without touching the state.
				case "extractEnergyL" -> extract(state, (long) args[0], (boolean) args[1]);
				case "getEnergyStoredL" -> state.stored();
				case "getMaxEnergyStoredL" -> state.capacity();
				case "canReceive" -> false;
				case "canExtract" -> true;
				case "toString" -> "Mekmi Flux FE generator adapter[" + state.stored() + "/" + state.capacity() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Flux energy method: " + method);
			};
		}
	}

	/**
	 * Endpoint for a compact machine with both power phases: receiving charges
	 * only the input (startup) buffer, extracting drains only the output buffer.
	 */
	private record BidirectionalEnergyHandler(MekFeEnergyState input, MekFeEnergyState output, Supplier<String> owner)
			implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			// Stored and maximum values report only the output buffer. canExtract depends on the
			// output having positive capacity, not on its current charge.
			return switch (method.getName()) {
				case "receiveEnergyL" -> receive(input, owner, (long) args[0], (boolean) args[1]);
				case "extractEnergyL" -> extract(output, (long) args[0], (boolean) args[1]);
				case "getEnergyStoredL" -> output.stored();
				case "getMaxEnergyStoredL" -> output.capacity();
				case "canReceive" -> input.maxInputNumber().signum() > 0;
				case "canExtract" -> output.capacityNumber().signum() > 0;
				case "toString" -> "Mekmi Flux bidirectional FE adapter[output=" + output.stored() + "/"
						+ output.capacity() + ", startup=" + input.stored() + "/" + input.capacity() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Flux energy method: " + method);
			};
		}
	}

	private record BigNumberEnergyHandler(MekFeEnergyState state, Supplier<String> owner) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				// args[0] is passed on untyped; receiveBigNumber checks that it is a positive
				// BigNumber.
				case "receiveEnergy" -> receiveBigNumber(state, owner, args[0], (boolean) args[1]);
				case "extractEnergy" -> BigNumberValues.zero();
				// This name set has no capacity case, so storage is reported only through
				// getEnergyStored.
				case "getEnergyStored" -> state.storedNumber();
				case "canReceive" -> state.maxInputNumber().signum() > 0;
				case "canExtract" -> false;
				case "toString" -> "Mekmi Ultimate BigNumber adapter[" + state.storedNumber() + "/"
						+ state.capacityNumber() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Ultimate energy method: " + method);
			};
		}
	}

	private record ExtractableBigNumberEnergyHandler(MekFeEnergyState state, Supplier<String> owner)
			implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				case "receiveEnergy" -> BigNumberValues.zero();
				// Extraction is first passed through quote against the stored amount inside
				// extractBigNumber.
				case "extractEnergy" -> extractBigNumber(state, owner, args[0], (boolean) args[1]);
				case "getEnergyStored" -> state.storedNumber();
				case "canReceive" -> false;
				case "canExtract" -> true;
				case "toString" -> "Mekmi Ultimate BigNumber generator adapter[" + state.storedNumber() + "/"
						+ state.capacityNumber() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Ultimate energy method: " + method);
			};
		}
	}

	private record BidirectionalBigNumberEnergyHandler(MekFeEnergyState input, MekFeEnergyState output, Supplier<String> owner)
			implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				// Charging goes only to input and draining only to output, while getEnergyStored
				// reflects output alone.
				case "receiveEnergy" -> receiveBigNumber(input, owner, args[0], (boolean) args[1]);
				case "extractEnergy" -> extractBigNumber(output, owner, args[0], (boolean) args[1]);
				case "getEnergyStored" -> output.storedNumber();
				case "canReceive" -> input.maxInputNumber().signum() > 0;
				case "canExtract" -> output.capacityNumber().signum() > 0;
				case "toString" -> "Mekmi bidirectional Ultimate BigNumber adapter[output="
						+ output.storedNumber() + "/" + output.capacityNumber()
						+ ", startup=" + input.storedNumber() + "/" + input.capacityNumber() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported Ultimate energy method: " + method);
			};
		}
	}

	private record BigIntegerEnergyHandler(MekFeEnergyState state, Supplier<String> owner) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			// The three naming schemes let one handler serve both Mekmi's interface and the Flux
			// one when both are on the proxy. args[0] is cast to BigInteger, so an argument of
			// another type would throw ClassCastException.
			return switch (method.getName()) {
				case "receiveEnergyBI", "receiveEnergyBigInteger", "receiveEnergy" ->
						receiveBigInteger(state, owner, (BigInteger) args[0], (boolean) args[1]);
				case "extractEnergyBI", "extractEnergyBigInteger" -> BigInteger.ZERO;
				case "getEnergyStoredBI", "getEnergyStoredBigInteger" -> state.storedBig();
				case "getMaxEnergyStoredBI", "getMaxEnergyStoredBigInteger" -> state.capacityBig();
				case "canReceive" -> state.maxInputNumber().signum() > 0;
				case "canExtract" -> false;
				case "toString" -> "Mekmi compatibility BigInteger adapter[" + state.storedBig() + "/"
						+ state.capacityBig() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported compatibility method: " + method);
			};
		}
	}

	private record ExtractableBigIntegerEnergyHandler(MekFeEnergyState state, Supplier<String> owner)
			implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				// Receiving under any of the three names reports zero and leaves the state
				// unchanged.
				case "receiveEnergyBI", "receiveEnergyBigInteger", "receiveEnergy" -> BigInteger.ZERO;
				case "extractEnergyBI", "extractEnergyBigInteger" ->
						extractBigInteger(state, owner, (BigInteger) args[0], (boolean) args[1]);
				case "getEnergyStoredBI", "getEnergyStoredBigInteger" -> state.storedBig();
				case "getMaxEnergyStoredBI", "getMaxEnergyStoredBigInteger" -> state.capacityBig();
				case "canReceive" -> false;
				case "canExtract" -> true;
				case "toString" -> "Mekmi compatibility BigInteger generator adapter[" + state.storedBig() + "/"
						+ state.capacityBig() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported compatibility method: " + method);
			};
		}
	}

	private record BidirectionalBigIntegerEnergyHandler(MekFeEnergyState input, MekFeEnergyState output,
	                                                    Supplier<String> owner) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			Object[] args = arguments == null ? new Object[0] : arguments;
			return switch (method.getName()) {
				// Receiving goes to input and extracting to output; the storage queries read
				// output only.
				case "receiveEnergyBI", "receiveEnergyBigInteger", "receiveEnergy" ->
						receiveBigInteger(input, owner, (BigInteger) args[0], (boolean) args[1]);
				case "extractEnergyBI", "extractEnergyBigInteger" ->
						extractBigInteger(output, owner, (BigInteger) args[0], (boolean) args[1]);
				case "getEnergyStoredBI", "getEnergyStoredBigInteger" -> output.storedBig();
				case "getMaxEnergyStoredBI", "getMaxEnergyStoredBigInteger" -> output.capacityBig();
				case "canReceive" -> input.maxInputNumber().signum() > 0;
				case "canExtract" -> output.capacityNumber().signum() > 0;
				case "toString" -> "Mekmi bidirectional compatibility BigInteger adapter[output="
						+ output.storedBig() + "/" + output.capacityBig()
						+ ", startup=" + input.storedBig() + "/" + input.capacityBig() + "]";
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> throw new UnsupportedOperationException("Unsupported compatibility method: " + method);
			};
		}
	}

	private static long receive(MekFeEnergyState state, Supplier<String> owner, long offered, boolean simulate) {
		// Logs every call, simulations included; logTransfer limits how often a line is actually
		// written.
		long accepted = state.receive(offered, simulate);
		logTransfer("Flux receiveEnergyL", owner, offered, accepted, state, simulate);
		return accepted;
	}

	private static long extract(MekFeEnergyState state, long requested, boolean simulate) {
		// Unlike the other helpers, this one does not log. Requests of zero or less return 0
		// without calling consume.
		return requested <= 0L ? 0L : state.consume(requested, simulate);
	}

	private static BigNumber receiveBigNumber(MekFeEnergyState state, Supplier<String> owner, Object requested, boolean simulate) {
		// Anything that is not a positive BigNumber returns zero without logging or touching the
		// state. Otherwise the free space comes from subtractFloor of capacity and stored, and the
		// offer is passed through quote with it before receiveEnergy.
		if (requested instanceof BigNumber offered && offered.signum() > 0) {
			BigNumber available = BigNumberValues.subtractFloor(state.capacityNumber(), state.storedNumber());
			BigNumber limited = offered.quote(available);
			BigNumber accepted = state.receiveEnergy(limited, simulate);
			logTransfer("Ultimate BigNumber receiveEnergy", owner, offered.toDisplayString(), accepted.toDisplayString(), state, simulate);
			return accepted;
		}
		return BigNumberValues.zero();
	}

	private static BigNumber extractBigNumber(MekFeEnergyState state, Supplier<String> owner, Object requested, boolean simulate) {
		// The request is passed through quote with the stored amount before consumeEnergy, with
		// the simulate flag passed straight through.
		if (requested instanceof BigNumber maximum && maximum.signum() > 0) {
			BigNumber limited = maximum.quote(state.storedNumber());
			BigNumber extracted = state.consumeEnergy(limited, simulate);
			logTransfer("Ultimate BigNumber extractEnergy", owner, maximum.toDisplayString(), extracted.toDisplayString(), state, simulate);
			return extracted;
		}
		return BigNumberValues.zero();
	}

	private static BigInteger receiveBigInteger(
			MekFeEnergyState state,
			Supplier<String> owner,
			@Nullable BigInteger offered,
			boolean simulate
	) {
		// A null or non-positive offer returns zero and leaves the state untouched.
		if (offered != null && offered.signum() > 0) {
			BigInteger accepted = state.receiveBigInteger(offered, simulate);
			logTransfer("compatibility BigInteger receiveEnergy", owner, offered, accepted, state, simulate);
			return accepted;
		}
		return BigInteger.ZERO;
	}

	private static BigInteger extractBigInteger(
			MekFeEnergyState state,
			Supplier<String> owner,
			@Nullable BigInteger requested,
			boolean simulate
	) {
		// A null or non-positive request returns zero and leaves the state untouched.
		if (requested != null && requested.signum() > 0) {
			BigInteger extracted = state.consumeBigInteger(requested, simulate);
			logTransfer("compatibility BigInteger extractEnergy", owner, requested, extracted, state, simulate);
			return extracted;
		}
		return BigInteger.ZERO;
	}

	private static void logTransfer(String operation, Supplier<String> owner, Object requested, Object moved, MekFeEnergyState state, boolean simulate) {
		// Returns before owner.get() is called, so the owner supplier is not evaluated while debug
		// logging is off.
		if (!Mekmi.LOGGER.isDebugEnabled()) {
			return;
		}
		long now = System.currentTimeMillis();
		String source = owner == null ? "unknown" : owner.get();
		// The simulate flag is part of the key, so frequent simulation logs do not suppress logs
		// of real transfers.
		String key = operation + ":" + source + ":" + simulate;
		long previous = LAST_TRANSFER_LOG_MILLIS.getOrDefault(key, 0L);
		// For example, a key's first call finds previous 0 and logs. A call 3000 ms later is
		// skipped because 3000 is less than 5000, and a call 5000 ms after the first logs again
		// and resets the timestamp.
		if (now - previous >= TRANSFER_LOG_INTERVAL_MS) {
			LAST_TRANSFER_LOG_MILLIS.put(key, now);
			Mekmi.LOGGER.debug(
					"{} {} at {}: requested={}, moved={}, stored={}/{}",
					operation,
					simulate ? "simulation" : "transfer",
					source,
					requested,
					moved,
					state.storedNumber().toDisplayString(),
					state.capacityNumber().toDisplayString()
			);
		}
	}

	private static boolean canReceiveBigInteger(Object target) {
		// Only Mekmi's parallel-api BigInteger interface is understood, so any other object counts
		// as unable to receive.
		return target instanceof BigIntegerEnergyStorage storage && storage.canReceive();
	}

	private static boolean canReceiveBigNumber(IBigNumberEnergyStorage target) {
		try {
			// A target that throws is treated as unable to receive.
			return target.canReceive();
		} catch (RuntimeException ignored) {
			return false;
		}
	}

	private static BigNumber receiveBigNumberTarget(IBigNumberEnergyStorage target, BigNumber available) {
		try {
			// The target simulates with a deepCopy of the offer and its answer is clamped. Only
			// the clamped amount is executed, and the executed answer is clamped against available
			// again, so the source is never debited more than it offered, even if the target
			// reports more.
			BigNumber simulated = target.receiveEnergy(available.deepCopy(), true);
			BigNumber accepted = clampAccepted(simulated, available);
			if (!BigNumberValues.isPositive(accepted)) {
				return BigNumberValues.zero();
			}
			BigNumber executed = target.receiveEnergy(accepted.deepCopy(), false);
			return clampAccepted(executed, available);
		} catch (RuntimeException ignored) {
			return BigNumberValues.zero();
		}
	}

	private static BigInteger receiveBigIntegerTarget(Object target, BigInteger available) {
		// Same simulate, clamp, execute and clamp sequence for BigInteger; a target that is not
		// BigIntegerEnergyStorage or that throws gives zero.
		if (target instanceof BigIntegerEnergyStorage storage) {
			try {
				BigInteger simulated = storage.receiveEnergyBI(available, true);
				BigInteger accepted = clampAccepted(simulated, available);
				if (accepted.signum() == 0) {
					return BigInteger.ZERO;
				}
				return clampAccepted(storage.receiveEnergyBI(accepted, false), available);
			} catch (RuntimeException ignored) {
				return BigInteger.ZERO;
			}
		}
		return BigInteger.ZERO;
	}

	private static long receiveStrictTarget(IStrictEnergyHandler target, long available) {
		if (available <= 0L) {
			return 0L;
		}
		try {
			// insertEnergy returns the remainder that was not inserted. For example, with
			// available 1000, a simulated remainder of 300 quotes 700. If executing 700 leaves a
			// remainder of 50, then 650 is accepted.
			long simulatedRemainder = Math.max(0L, Math.min(available, target.insertEnergy(available, Action.SIMULATE)));
			long quoted = available - simulatedRemainder;
			if (quoted <= 0L) {
				return 0L;
			}
			long executedRemainder = Math.max(0L, Math.min(quoted, target.insertEnergy(quoted, Action.EXECUTE)));
			return quoted - executedRemainder;
		} catch (RuntimeException ignored) {
			return 0L;
		}
	}

	private static long receiveLongTarget(IFNEnergyStorage target, long available) {
		if (available <= 0L) {
			return 0L;
		}
		try {
			// For example, with available 1000, a simulated answer of 1500 is clamped to a quote
			// of 1000. The executed answer is also clamped to the range 0 to available, and any
			// failure gives 0.
			long simulated = target.receiveEnergyL(available, true);
			long quoted = Math.max(0L, Math.min(available, simulated));
			if (quoted <= 0L) {
				return 0L;
			}
			long executed = target.receiveEnergyL(quoted, false);
			return Math.max(0L, Math.min(available, executed));
		} catch (RuntimeException | LinkageError ignored) {
			return 0L;
		}
	}

	/**
	 * Invokes a method through the given interface after checking that the
	 * target implements it.
	 */
	@SuppressWarnings("unused")
	static Object invokeInterfaceMethod(
			Object target,
			Class<?> storageInterface,
			String methodName,
			Class<?>[] parameterTypes,
			Object... arguments
	) throws ReflectiveOperationException {
		if (!storageInterface.isInstance(target)) {
			throw new IllegalArgumentException("Capability target does not implement " + storageInterface.getName());
		}
		// getMethod resolves a public method on the interface with exactly these parameter types.
		// A mismatch throws NoSuchMethodException, and an exception from the target arrives
		// wrapped in InvocationTargetException; both propagate to the caller.
		return storageInterface.getMethod(methodName, parameterTypes).invoke(target, arguments);
	}

	private static BigNumber clampAccepted(BigNumber accepted, BigNumber offered) {
		// A null or non-positive answer or offer gives zero. Otherwise an answer of 120 against an
		// offer of 100 yields a deepCopy of 100, and an answer of 80 yields a deepCopy of 80.
		if (accepted == null || accepted.signum() <= 0 || offered == null || offered.signum() <= 0) {
			return BigNumberValues.zero();
		}
		return accepted.compareTo(offered) > 0 ? offered.deepCopy() : accepted.deepCopy();
	}

	private static BigInteger clampAccepted(@Nullable BigInteger accepted, @Nullable BigInteger offered) {
		// Same rule as the BigNumber overload; for example, min of 120 and 100 gives 100.
		if (accepted == null || accepted.signum() <= 0 || offered == null || offered.signum() <= 0) {
			return BigInteger.ZERO;
		}
		return accepted.min(offered);
	}
}
