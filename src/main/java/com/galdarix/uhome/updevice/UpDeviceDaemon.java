/*
 * Keeps a map of devices and walks each one through prepare and release. put, remove and the
 * sub-device listener add an id to a prepare queue or a release queue, and each also removes it
 * from the other queue. One 100 ms RxJava timer per queue then polls a single id, finds its device
 * and starts prepare() or release() on the scheduler's daemon thread, recording the task in
 * disposables. No timer is scheduled until start() and setConnected() have both run. stop()
 * cancels timers and in-flight tasks but leaves the map and both queues as they are.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceCarrier;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.UpDeviceState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 控制设备的 prepare 和 release 在合适的时机执行。
 */

class UpDeviceDaemon {

	/**
	 * Milliseconds each timer waits before handling one queued id; while a queue stays non-empty
	 * the loop schedules itself again, so each queue handles at most one id per tick.
	 */
	private static final int SEND_MESSAGE_DELAY = 100;

	/** 运行上下文 */
	private final UpDeviceScheduler scheduler;
	/** 设备组 */
	private final Map<String, UpDevice> deviceMap;
	/** 设备组连接队列 */
	private final Queue<String> prepareQueue;
	/** 设备组释放队列 */
	private final Queue<String> releaseQueue;
	/** 设备组 Disposable 引用 */
	private final Map<String, Disposable> disposables;

	/**
	 * Children of each gateway, keyed by the parent's uniqueId. handleSubDevList rewrites it;
	 * findById and obtainSubDevice read it to resolve sub-device ids that deviceMap does not hold.
	 */
	private final UpDeviceCarrier<UpDevice> subDevCarrier;

	/** 标记是否已经开始 */
	private final AtomicBoolean running;
	/** 标记是否已经连接 */
	private final AtomicBoolean connected;
	/** 如果已经有队列连接任务在进行,则不需要新增 */
	private final AtomicReference<Disposable> prepareCallerRef;
	/** 如果已经有队列释放任务在进行,则不需要新增 */
	private final AtomicReference<Disposable> releaseCallerRef;

	/**
	 * Attached to each device once it is prepared. Only event EVENT_SUB_DEV_LIST_CHANGE is acted on; every other event
	 * is ignored.
	 */
	private  UpDeviceListener deviceListener = (event, device) -> {
		switch (event) {
			// 子设备列表变化
			case UpDeviceListener.EVENT_SUB_DEV_LIST_CHANGE:
				// Queues prepare for the parent's current children and release for children that
				// are no longer listed.
				handleSubDevList(device);
				break;
			default:
				break;
		}
	};

	/** 默认构造函数 */
	UpDeviceDaemon(UpDeviceScheduler scheduler) {
		this.scheduler = scheduler;
		// deviceMap and disposables are plain HashMaps; every access to them happens inside a
		// method synchronized on this daemon.
		this.deviceMap = new HashMap<>();
		this.prepareQueue = new LinkedBlockingQueue<>();
		this.releaseQueue = new LinkedBlockingQueue<>();
		this.disposables = new HashMap<>();
		this.subDevCarrier = new UpDeviceCarrier<>();
		this.running = new AtomicBoolean(false);
		this.connected = new AtomicBoolean(false);
		this.prepareCallerRef = new AtomicReference<>();
		this.releaseCallerRef = new AtomicReference<>();
	}

	/** get scheduler */
	synchronized UpDeviceScheduler getScheduler() {
		return this.scheduler;
	}

	/**
	 * <p>
	 * 开始运行,并检测准备队列
	 */
	synchronized void start() {

		// Without a scheduler the daemon never runs, so no prepare or release is ever scheduled.
		if (!checkScheduler()) {
			return;
		}

		// running 状态
		this.running.set(true);

		UpDeviceLog.logger().debug("UpDeviceDaemon has already started.");

		// Only the prepare loop is started here; ids already in the release queue wait until
		// addToRelease or loopReleaseQueue schedules the release timer.
		loopPrepareQueue();
	}

	/**
	 * <p>
	 * 停止运行,取消所有进行中的任务
	 */
	synchronized void stop() {

		if (!checkScheduler()) {
			return;
		}

		// Clearing the timer refs lets sendPrepareMessage and sendReleaseMessage schedule new
		// timers after the next start and setConnected.
		tryDispose(prepareCallerRef.getAndSet(null));
		tryDispose(releaseCallerRef.getAndSet(null));
		for (Disposable disposable : this.disposables.values()) {
			tryDispose(disposable);
		}
		// Emptying the map marks every id as idle again, so checkAndAttach and checkAndDetach can
		// start new tasks for them later.
		this.disposables.clear();

		// running 状态
		this.running.set(false);
		// connected 状态
		this.connected.set(false);

		UpDeviceLog.logger().debug("UpDeviceDaemon has already stopped.");
	}

	/**
	 * <p>
	 * 标记已经连接的标志位已经设置
	 */
	synchronized void setConnected() {
		// compareAndSet only chooses which message is logged; either way the prepare loop is tried
		// again.
		if (this.connected.compareAndSet(false, true)) {
			// 从未连接状态到已经连接状态
			UpDeviceLog.logger().debug("UpDeviceDaemon set connected={}", this.connected.get());
		} else {
			// 已经是连接状态,仅仅刷新状态,并触发连接任务
			UpDeviceLog.logger().debug("UpDeviceDaemon connected flag has already been set.connected={}", this.connected.get());
		}
		// 已经连接,触发连接任务
		loopPrepareQueue();
	}

	/**
	 * <p>
	 * 循环检测准备队列
	 */
	synchronized void loopPrepareQueue() {
		UpDeviceLog.logger().debug("loopPrepareQueue");

		// 已经发送连接消息
		sendPrepareMessage();
	}

	/**
	 * <p>
	 * 循环检测释放队列
	 */
	synchronized void loopReleaseQueue() {
		UpDeviceLog.logger().debug("loopReleaseQueue");

		// 已经发送释放消息
		sendReleaseMessage();
	}

	/** put device */
	synchronized void put(String uniqueId, UpDevice device) {
		// Blank ids and null devices are ignored, which is also how get() skips storing a
		// sub-device it could not find.
		if (UpDeviceHelper.isBlank(uniqueId) || device == null) {
			return;
		}
		UpDevice oldDevice = this.deviceMap.put(uniqueId, device);
		// When a different object replaces the old one, release is queued under the old object's
		// own uniqueId(), which need not equal the key. Putting the same object again only queues
		// prepare again.
		if (oldDevice != null && oldDevice != device) {
			UpDeviceLog.logger().debug("put and addToRelease");
			addToRelease(oldDevice.uniqueId());
		}
		addToPrepare(uniqueId);
	}

	/** get device from map */
	synchronized UpDevice get(String uniqueId) {
		UpDevice upDevice = this.deviceMap.get(uniqueId);
		if (upDevice != null) {
			UpDeviceLog.logger().debug("uniqueId = {}, deviceMap.get(uniqueId) != null, return device ", uniqueId);
			return upDevice;
		}
		// On a miss, an id with exactly three '-'-separated parts is treated as a sub-device. For
		// "gw_a-b-s1" the child id is "s1" and the parent id is "gw", the text before the first
		// '_'.
		String subDevId = obtainSubDevNo(uniqueId);
		UpDeviceLog.logger().debug("upDevice.get(), uniqueId = {}, subDevId = {}", uniqueId, subDevId);
		if (subDevId != null && subDevId.length() > 0){
			upDevice = obtainSubDevice(uniqueId, subDevId);
			// A found child is stored under the full requested id and queued for prepare; a null
			// result is dropped by put, and null is returned.
			this.put(uniqueId, upDevice);
		}
		return upDevice;
	}

	private String obtainSubDevNo(String uniqueId) {
		String[] split = uniqueId.split("-");
		String subDevId = null;
		if (split.length == 3) {
			subDevId = split[2];
			UpDeviceLog.logger().debug("obtainSubDevNo No = {}", subDevId);
			return subDevId;
		}
		return null;
	}

	private UpDevice obtainSubDevice(String uniqueId, String subUid){
		//根据 subDevId 从 subDevCarrier 中找到对应设备并作为返回值
		String[] split = uniqueId.split("_");
		String parentId = null;
		if (split.length > 0){
			parentId = split[0];
		}
		UpDeviceLog.logger().debug("obtainSubDevice uniqueId = {}, parentId = {}, subDevId = {}", uniqueId, parentId, subUid);
		for (UpDevice device : this.subDevCarrier.get(parentId)) {
			// The child's own uniqueId is compared with the third part, not with the full
			// requested id.
			if (device != null && device.uniqueId() != null && device.uniqueId().equals(subUid)) {
				return device;
			}
		}
		return null;
	}

	/** remove device from map */
	synchronized UpDevice remove(String uniqueId) {
		UpDeviceLog.logger().debug("remove uniqueId={}", uniqueId);
		// Release is queued under the removed device's own uniqueId(), which may differ from the
		// key passed in.
		UpDevice removedDevice = this.deviceMap.remove(uniqueId);
		if (removedDevice != null) {
			addToRelease(removedDevice.uniqueId());
		}
		return removedDevice;
	}

	/** get device list by filter */
	synchronized List<UpDevice> list(UpDeviceFilter filter) {
		final List<UpDevice> list = new ArrayList<>();
		// A null filter returns every device; the result is a new list, so callers can change it
		// without touching deviceMap.
		if (filter == null) {
			list.addAll(this.deviceMap.values());
		} else {
			for (final UpDevice device : this.deviceMap.values()) {
				if (filter.accept(device)) {
					list.add(device);
				}
			}
		}
		return list;
	}

	/** get unique id set */
	synchronized Set<String> getUniqueIds() {
		synchronized (this.deviceMap) {
			return new HashSet<>(this.deviceMap.keySet());
		}
	}

	private String genSubUniqueId(UpDevice parent, UpDevice subDevice){
		// Builds a child's queue id: parent "gw1" and child "s1" give "gw1(s1)", which findById
		// splits apart again.
		return String.format("%s(%s)", parent.uniqueId(), subDevice.uniqueId());
	}

	private String tryParseParentId(String uniqueId){
		// The lazy group with a lookahead for '(' captures the text before the first '(', so
		// "gw1(s1)" gives "gw1". With no '(' there is no match and the whole id is returned.
		Pattern pattern = Pattern.compile("(.+?)(?=\\()");
		Matcher matcher = pattern.matcher(uniqueId);
		String parentId = uniqueId;
		while (matcher.find()) {
			String group = matcher.group();
			if (UpDeviceHelper.isNotBlank(group)) {
				parentId = group;
				break;
			}
		}
		return parentId;
	}

	private String tryParseSubDevId(String uniqueId){
		// Captures the text between '(' and ')'; the loop keeps the last match. "gw1(s1)" gives
		// "s1", and an id with no parentheses gives null.
		Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");
		Matcher matcher = pattern.matcher(uniqueId);
		String subDevId = null;
		while (matcher.find()) {
			subDevId = matcher.group();
		}
		return subDevId;
	}

	/**
	 * <p>
	 * 添加到准备队列
	 */
	private synchronized void addToPrepare(String uniqueId) {
		UpDeviceLog.logger().debug("addToPrepare: {}", uniqueId);
		// Dropping a pending release first means a device put back before its release ran is
		// prepared rather than released.
		dequeueRelease(uniqueId);
		queuePrepare(uniqueId);
		sendPrepareMessage();
	}

	/**
	 * <p>
	 * 添加到释放队列
	 */
	private synchronized void addToRelease(String uniqueId) {
		UpDeviceLog.logger().debug("addToRelease: {}", uniqueId);
		// Dropping a pending prepare means the id is never waiting in both queues.
		dequeuePrepare(uniqueId);
		queueRelease(uniqueId);
		sendReleaseMessage();
	}

	/**
	 * <p>
	 * sendPrepareMessage
	 */
	private synchronized void sendPrepareMessage() {
		// A timer is scheduled only when the daemon is running and connected, no prepare timer is
		// pending, and there is work. Otherwise the branch below only logs which condition failed.
		if (running.get()
				&& connected.get()
				&& prepareCallerRef.get() == null
				&& !prepareQueue.isEmpty()) {
			UpDeviceLog.logger().debug("\u51c6\u5907\u961f\u5217\u8bbe\u5907\u6570\u91cfcount={}", prepareQueue.size());
			// delay without a scheduler argument fires on RxJava's computation scheduler; the
			// callback then takes this object's lock through checkAndAttach.
			Disposable disposable = Observable
					.just(System.currentTimeMillis())
					.delay(SEND_MESSAGE_DELAY, TimeUnit.MILLISECONDS)
					.subscribe(time -> {
								UpDeviceLog.logger().info("sendPrepareMessage called: time={}", time);
								// The ref is cleared first so that the sendPrepareMessage call at
								// the end of checkAndAttach can schedule the next tick.
								prepareCallerRef.set(null);

								checkAndAttach();
							},
							e -> {
								UpDeviceLog.logger().warn("sendPrepareMessage failed: " + e.getMessage(), e);
								prepareCallerRef.set(null);

								// On error the loop is tried again at once, under the same four
								// conditions.
								sendPrepareMessage();
							});
			prepareCallerRef.set(disposable);
		} else {
			UpDeviceLog.logger().info("sendPrepareMessage running.get={},connected.get()={}", running.get(), connected.get());
			if (prepareCallerRef.get() == null) {
				UpDeviceLog.logger().info("prepareCallerRef.get() == null");
			} else {
				UpDeviceLog.logger().info("prepareCallerRef.get() != null");
			}
			if (!prepareQueue.isEmpty()) {
				UpDeviceLog.logger().info("!prepareQueue.isEmpty()");
			} else {
				UpDeviceLog.logger().info("prepareQueue.isEmpty()");
			}
		}
	}

	/**
	 * <p>
	 * sendReleaseMessage
	 */
	private synchronized void sendReleaseMessage() {
		// Same four conditions as sendPrepareMessage, applied to the release queue and
		// releaseCallerRef.
		if (running.get()
				&& connected.get()
				&& releaseCallerRef.get() == null
				&& !releaseQueue.isEmpty()) {

			Disposable disposable = Observable
					.just(System.currentTimeMillis())
					.delay(SEND_MESSAGE_DELAY, TimeUnit.MILLISECONDS)
					.subscribe(time -> {
								UpDeviceLog.logger().info("sendReleaseMessage called: time={}", time);
								releaseCallerRef.set(null);

								checkAndDetach();
							},
							e -> {
								UpDeviceLog.logger().warn("sendReleaseMessage failed: " + e.getMessage(), e);
								releaseCallerRef.set(null);

								sendReleaseMessage();
							});
			releaseCallerRef.set(disposable);
		}
	}

	/** Connect Queue */
	private synchronized void queuePrepare(String uniqueId) {
		UpDeviceLog.logger().debug("queuePrepare uniqueId={}", uniqueId);
		// The contains check keeps each id in the prepare queue at most once, so checkAndAttach
		// can re-queue an id that is already there without creating a duplicate.
		if (!this.prepareQueue.contains(uniqueId)) {
			this.prepareQueue.add(uniqueId);
		}
	}

	/** Connect Dequeue */
	private synchronized void dequeuePrepare(String uniqueId) {
		UpDeviceLog.logger().debug("dequeuePrepare uniqueId={}", uniqueId);
		this.prepareQueue.remove(uniqueId);
	}

	/** Release Queue */
	private synchronized void queueRelease(String uniqueId) {
		UpDeviceLog.logger().debug("queueRelease uniqueId={}", uniqueId);
		// Unlike queuePrepare, this adds the id even if it is already queued; dequeueRelease
		// removes one occurrence.
		this.releaseQueue.add(uniqueId);
	}

	/** Release Dequeue */
	private synchronized void dequeueRelease(String uniqueId) {
		UpDeviceLog.logger().debug("dequeueRelease uniqueId={}", uniqueId);
		this.releaseQueue.remove(uniqueId);
	}

	/** Disposable */
	private synchronized void putDisposable(String uniqueId, Disposable disposable) {
		UpDeviceLog.logger().debug("putDisposable uniqueId={}", uniqueId);
		// An entry marks the id as busy. While it exists, neither checkAndAttach nor
		// checkAndDetach starts a new prepare or release for that id.
		this.disposables.put(uniqueId, disposable);
	}

	/** Disposable */
	private synchronized void removeDisposable(String uniqueId) {
		UpDeviceLog.logger().debug("removeDisposable uniqueId={}", uniqueId);
		this.disposables.remove(uniqueId);
	}

	private void handleSubDevList(UpDevice parent){
		if (parent == null) {
			UpDeviceLog.logger().warn("parent == null, \u65e0\u6cd5\u7ee7\u7eed\u6267\u884c\u5b50\u673a\u5217\u8868\u7684\u51c6\u5907 return ");
			return;
		}
		// The old child list is read before the carrier is cleared and refilled, so it can be
		// compared with the new children below.
		List<UpDevice> subDevList = parent.getSubDevList();
		final String parentId = parent.uniqueId();
		List<UpDevice> originSubDevTemp = this.subDevCarrier.get(parentId);

		this.subDevCarrier.clear(parentId);
		Set<String> uniqueIdSet = new HashSet<>();
		//准备传进来执行的子机
		for (UpDevice subDevice : subDevList) {
			this.subDevCarrier.put(parentId, subDevice);
			uniqueIdSet.add(subDevice.uniqueId());
			// Each child is queued as "parent(child)", which findById resolves through
			// subDevCarrier rather than deviceMap.
			this.addToPrepare(genSubUniqueId(parent, subDevice));
			UpDeviceLog.logger().debug("handleSubDevList \u5b50\u8bbe\u5907\u7684 parentUniqueId = {}, uniqueId = {}", parentId, subDevice.uniqueId());
		}
		//移除网关已经删除的子机
		for (UpDevice dev : originSubDevTemp) {
			// Children are compared by their own uniqueId. With old children [s1, s2] and new [s2]
			// under "gw1", release is queued for "gw1(s1)".
			if (!uniqueIdSet.contains(dev.uniqueId())) {
				this.addToRelease(genSubUniqueId(parent, dev));
			}
		}
	}

	private boolean checkScheduler() {
		if (scheduler == null) {
			UpDeviceLog.logger().info("Cannot work without a UpDeviceScheduler.");
			return false;
		}
		return true;
	}

	/** Attach device */
	private synchronized void checkAndAttach() {
		if (!checkScheduler()) {
			return;
		}
		if (prepareQueue.isEmpty()) {
			return;
		}

		// One id is handled per tick; the sendPrepareMessage call at the end schedules the next
		// tick while the queue still holds ids.
		final String uniqueId = prepareQueue.poll();
		Disposable disposable = disposables.get(uniqueId);

		final UpDevice device = this.findById(uniqueId);
		if (device != null) {
			if (device.getState() == UpDeviceState.RELEASED) {
				// A released device is put back in the queue before prepare starts, so it stays
				// queued until the success callback removes it.
				queuePrepare(uniqueId);
				if (disposable == null) {
					/** 待准备队列设备需要设置 Disposable */
					putDisposable(
							uniqueId,
							device.prepare()
									.subscribeOn(scheduler.daemon())
									.subscribe(
											result -> {
												// 准备完毕,设置 Disposable 为 null
												removeDisposable(uniqueId);

												UpDeviceLog.logger().debug("result={} ",result);
												// On success the listener is attached and the id
												// leaves the queue; on failure the id is re-queued,
												// which does nothing if it is still there.
												if (result.isSuccessful()) {
													UpDeviceLog.logger().debug("{} \u5df2\u7ecf\u51c6\u5907\u5c31\u7eea", uniqueId);
													device.attach(deviceListener);
													dequeuePrepare(uniqueId);
												} else {
													UpDeviceLog.logger().debug("{} \u51c6\u5907\u5931\u8d25\uff0c\u52a0\u5165\u51c6\u5907\u961f\u5217", uniqueId);
													queuePrepare(uniqueId);
												}
											},
											e -> {
												// 准备完毕,设置 Disposable 为 null
												removeDisposable(uniqueId);

												e.printStackTrace();
												UpDeviceLog.logger().info("checkAndAttach exception={}", e);
												// 继续检查
												UpDeviceLog.logger().debug("{} \u51c6\u5907\u5f02\u5e38\uff0c\u52a0\u5165\u51c6\u5907\u961f\u5217", uniqueId);
												queuePrepare(uniqueId);
												// Unlike the result callback, the error callback
												// also restarts the prepare loop.
												sendPrepareMessage();
											}));

					UpDeviceLog.logger().debug("uniqueId = {}, \u5f00\u59cb\u51c6\u5907(prepare)\u64cd\u4f5c", uniqueId);
				} else {
					UpDeviceLog.logger().debug("{} \u6b63\u5728\u51c6\u5907/\u91ca\u653e\u4e2d...", uniqueId);
					// A prepare or release for this id is already in flight; the id was re-queued
					// above, so a later tick sees it again.
					sendPrepareMessage();
				}
			} else if (device.getState() == UpDeviceState.PREPARING) {
				queuePrepare(uniqueId);
				UpDeviceLog.logger().debug("{} \u8bbe\u5907\u51c6\u5907\u72b6\u6001device.getState = {}, \u8bbe\u5907\u6b63\u5728\u51c6\u5907(prepare)\u4e2d", uniqueId, device.getState());
			} else if (device.getState() == UpDeviceState.PREPARED) {
				UpDeviceLog.logger().debug("{} \u8bbe\u5907\u51c6\u5907\u72b6\u6001device.getState = {}, \u5df2\u7ecf\u51c6\u5907\u5c31\u7eea", uniqueId, device.getState());
				// A device that is already prepared is attached without calling prepare. In any
				// state other than these three, the polled id is neither re-queued nor attached.
				device.attach(deviceListener);
				dequeuePrepare(uniqueId);
			}
			sendPrepareMessage();
		} else {
			// An id that no longer resolves is dropped, and the loop moves on to the next id.
			UpDeviceLog.logger().debug("{} \u672a\u627e\u5230\u5bf9\u5e94\u8bbe\u5907\u5bf9\u8c61\uff0c\u65e0\u6cd5\u8fde\u63a5", uniqueId);
			// 没有找到设备对象,可能被移除,继续发送消息
			sendPrepareMessage();
		}
	}

	/** Detach device */
	private synchronized void checkAndDetach() {
		if (!checkScheduler()) {
			return;
		}
		if (releaseQueue.isEmpty()) {
			return;
		}

		// A polled id goes back in the queue only if its release fails or errors. An id whose task
		// is already in flight, or whose device is missing, leaves the queue here.
		final String uniqueId = releaseQueue.poll();
		Disposable disposable = disposables.get(uniqueId);
		if (disposable == null) {
			final UpDevice device = this.findById(uniqueId);
			if (device != null) {
				/** 等待释放队列设备需要设置 Disposable */
				putDisposable(
						uniqueId,
						device.release()
								.subscribeOn(scheduler.daemon())
								.subscribe(
										result -> {
											// 释放完毕,设置 Disposable 为 null
											removeDisposable(uniqueId);
											if (result.isSuccessful()) {
												// 如果释放成功
												dequeueRelease(uniqueId);
												UpDeviceLog.logger().debug("{} \u5df2\u7ecf\u91ca\u653e\u5b8c\u6bd5", uniqueId);
												device.detach(deviceListener);
											} else {
												queueRelease(uniqueId);
											}
											// Both release outcomes restart the release loop.
											sendReleaseMessage();
										},
										e -> {
											UpDeviceLog.logger().info(e.getMessage(), e);
											// 释放完毕,设置 Disposable 为 null
											removeDisposable(uniqueId);

											queueRelease(uniqueId);
											sendReleaseMessage();
										}));
				UpDeviceLog.logger().debug("{} \u5f00\u59cb\u91ca\u653e\u64cd\u4f5c", uniqueId);
			} else {
				UpDeviceLog.logger().debug("{} \u672a\u627e\u5230\u5bf9\u5e94\u8bbe\u5907\u5bf9\u8c61\uff0c\u65e0\u6cd5\u91ca\u653e", uniqueId);
				// 没有找到设备对象,可能被移除,继续发送消息
				sendReleaseMessage();
			}
		} else {
			UpDeviceLog.logger().debug("{} \u6b63\u5728\u51c6\u5907/\u91ca\u653e\u4e2d...", uniqueId);
			sendReleaseMessage();
		}
	}

	/**
	 * <p>
	 * 打开设备使用唯一序列号寻找设备
	 *
	 * @param uniqueId 设备唯一序列号
	 * @return 存在返回对应设备,不存在返回 {@code null}
	 */
	private UpDevice findById(String uniqueId) {
		String subDevId = tryParseSubDevId(uniqueId);
		// For "gw1(s1)", only the children of "gw1" are searched for "s1"; ids without parentheses
		// go straight to deviceMap.
		if (!UpDeviceHelper.isBlank(subDevId)) {
			String parentId = tryParseParentId(uniqueId);
			for (UpDevice subDevice : this.subDevCarrier.get(parentId)) {
				if (UpDeviceHelper.equals(subDevId, subDevice.uniqueId())) {
					return subDevice;
				}
			}
			return null;
		}
		return this.deviceMap.get(uniqueId);
	}

	private void tryDispose(Disposable disposable) {
		// Null or already-disposed handles are skipped.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}
}
