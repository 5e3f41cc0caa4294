/*
 * Plans journeys from ServiceCalendar.firstStop to ServiceCalendar.secondStop over the Timetable's
 * links and transfers, then turns the best ones into priced itineraries split into legs. plan()
 * runs fixed stages that pass data through the public fields. A labelled graph search records
 * states per link and queues those reaching the destination. Backward walks over the recorded hops
 * extract candidate trips. A capped pool keeps the best plans and grows them by splicing prefixes
 * and suffixes of different plans at shared stations. Departures are then timed, ranked and
 * rendered. matchAt and buildResult switch ServiceCalendar's date and variant temporarily and
 * restore both before returning.
 */
package app.planner;

import app.collect.csv.CsvRow;
import app.journey.HopTracker;
import app.journey.IndexList;
import app.journey.Itinerary;
import app.journey.RouteSegment;
import app.journey.RouteStats;
import app.journey.SearchState;
import app.journey.SegmentTable;
import app.journey.Snapshot;
import app.journey.StopRef;
import app.journey.TripPlan;
import app.records.IndexedLabel;
import app.records.IndexedNumbers;
import app.records.IndexedRoute;
import app.records.NamedIntList;
import app.records.TimeTable;
import app.records.WideRecord;
import app.planner.result.Leg;
import app.util.DateUtils;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoutePlanner2
{
	/**
	 * One HopTracker per entry of Timetable.links, indexed by link position; a hop's index points
	 * into the hop list of the node for the previous link, and -1 marks a hop leaving the start
	 * station.
	 */
	public List<HopTracker> nodes;
	/**
	 * States whose last link ends at ServiceCalendar.secondStop, filled by exploreGraph and
	 * drained from the last end by buildRoutes.
	 */
	public RedBlackMap openQueue;
	public CappedQueue candidates;
	/**
	 * Trips as a first link plus transfer indices: filled by buildRoutes, read by search, then
	 * refilled in prepare for selectSlots.
	 */
	public List<IndexList> trips;

	/**
	 * When it holds ten plans, its head is the plan a newcomer must compare better than (see
	 * isFull and tryJoin).
	 */
	public CappedQueue pool;
	/**
	 * The pool's list at the start of search, extended by expandPairs; each RouteSegment.routeId
	 * indexes into it.
	 */
	public List<TripPlan> chosen;
	public List<Itinerary> slots;
	public List<app.planner.result.Itinerary> results;

	/**
	 * Consulted by accept before a plan reaches the pool, to spot a plan already recorded.
	 */
	public RedBlackMap cache;

	private HopTracker nodeAt(int routeIndex)
	{
		return nodes.get(routeIndex);
	}
	
	/**
	 * Resets openQueue and creates a fresh HopTracker for every link, so each run starts with no
	 * hops recorded.
	 */
	private void initNodes()
	{
		openQueue = new RedBlackMap(6);
		int size = Timetable.links.size();
		nodes = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
		{
			HopTracker node = new HopTracker();
			nodes.add(node);
		}
	}

	// Expands legs from the start station and queues every state that reaches the destination
	private void exploreGraph()
	{
		// Frontier of states still to expand, kept apart from openQueue, which only collects
		// arrivals.
		RedBlackMap open = new RedBlackMap(6);
		// The first round expands these links with state null, so each state is built from scratch
		// and its hop gets predecessor index -1.
		List<IntPair> legs = Timetable.getLinksToStation(ServiceCalendar.firstStop);
		// No link from the start stop leaves openQueue empty, so buildRoutes returns at once.
		if (legs.size() == 0)
			return;
		SearchState state = null;
		int index = -1;
		boolean done = false;
		while (true)
		{
			for (IntPair leg : legs)
			{
				SearchState next = state == null ? new SearchState() : new SearchState(state);
				if (!next.applyLeg(leg))
					continue;
				HopTracker node = nodeAt(leg.secondary);
				// First state to reach this link: record it, keep it for expansion, and queue it
				// as an arrival if the link ends at the destination.
				if (node.bestIndex == -1)
				{
					int hop = node.addHop(next, index);
					open.add(new StopRef(next, hop));
					if (ServiceCalendar.secondStop == Timetable.getLinkOfLeg(leg).third)
						openQueue.add(new StopRef(next, hop));
					continue;
				}
				// A state comparing better than the node's best replaces it in the frontier; it is
				// not queued as an arrival here, because the pop loop queues any popped state
				// whose link ends at the destination.
				if (Comparators.compareStates(next, node.getBestHop().state) == -1)
				{
					open.remove(node.getBestHop());
					int hop = node.addHop(next, index);
					open.add(new StopRef(next, hop));
					continue;
				}
				// keep the leg only if its chain back to the start neither repeats a stop nor passes its own end stop
				List<Integer> seen = new ArrayList<>();
				int target = Timetable.getLinkOfLeg(leg).third;
				StopRef ref = new StopRef(next, index);
				boolean loops;
				// Walks back hop by hop through nextStep; for a chain start→A→B and a new link
				// B→A, the second stop examined is A, which equals target, so the leg counts as a
				// loop. Reaching index -1 without a repeat clears it.
				while (true)
				{
					int stop = Timetable.getLinkOfLeg(ref.state.lastLeg).second;
					if (!seen.contains(stop))
					{
						seen.add(Integer.valueOf(stop));
						if (target != Timetable.getLinkOfLeg(ref.state.lastLeg).second)
						{
							if (ref.index == -1)
							{
								loops = false;
								break;
							}
							ref = nextStep(ref);
							continue;
						}
					}
					loops = true;
					break;
				}
				// A non-looping state that is no better than the best is stored as an alternative
				// hop but never added to the frontier; only openQueue may receive it.
				if (!loops)
				{
					int hop = node.addHop(next, index);
					if (ServiceCalendar.secondStop == Timetable.getLinkOfLeg(leg).third)
						openQueue.add(new StopRef(next, hop));
				}
			}
			// Pops the next frontier state; popped states ending at the destination go to
			// openQueue instead of being expanded, and the search ends once the frontier empties.
			while (true)
			{
				if (open.size != 0)
				{
					StopRef ref = (StopRef)open.pollLast();
					state = ref.state;
					index = ref.index;
					while (ServiceCalendar.secondStop == Timetable.getLinkOfLeg(state.lastLeg).third)
					{
						openQueue.add(new StopRef(state, index));
						if (open.size == 0)
						{
							done = true;
							break;
						}
						StopRef ref2 = (StopRef)open.pollLast();
						state = ref2.state;
						index = ref2.index;
					}
					if (!done)
					{
						// The next round's legs are the transfers out of the popped state's link;
						// a dead end falls back to popping another state.
						legs = Timetable.getTransferLinksFrom(state.lastLeg.secondary);
						if (legs.size() == 0)
							continue;
					}
				}
				else
					done = true;
				if (done)
					return;
				break;
			}
		}
	}
	
	private void initCandidates()
	{
		candidates = new CappedQueue(7, 10);
		trips = new ArrayList<IndexList>(10);
	}

	/**
	 * Steps one hop back: the route of the state's last transfer names the previous link's node,
	 * and the StopRef's index is the hop within it. getRouteOf gives -1 for a state with no
	 * transfer, so only states reached through one can be stepped back.
	 */
	private StopRef nextStep(StopRef from)
	{
		int col = getRouteOf(from.state.lastLeg);
		int row = from.index;
		HopTracker node = nodeAt(col);
		StopRef to = node.getHop(row);
		return to;
	}
	
	/**
	 * Null for a leg with no transfer (no pair, or primary -1), which marks the first link of a
	 * path.
	 */
	private IndexedNumbers getEdge(IntPair pair)
	{
		if (pair != null && pair.primary != -1)
			return Timetable.getTransferFrom(pair.primary);
		return null;
	}

	/**
	 * Link index the leg's transfer starts from, or -1 for a first leg.
	 */
	private int getRouteOf(IntPair pair)
	{
		if (pair != null && pair.primary != -1)
			return Timetable.getTransferFrom(pair.primary).first;
		return -1;
	}

	// Returns zero-based indices in the path list
	private List<Integer> indexesOfShared(List<IntPair> path)
	{
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < path.size(); i++)
		{
			IntPair leg = path.get(i);
			IndexedNumbers transfer = getEdge(leg);
			// Only legs reached by a transfer count, and only when their link's node holds more
			// than one hop, that is where backtracking has an alternative.
			if (transfer != null)
			{
				HopTracker node = nodeAt(leg.secondary);
				if (node.hops.size() > 1)
					indexes.add(i);
			}
		}
		return indexes;
	}

	/**
	 * Marks branch hops visited so the next backtrack diverges, recording each in token so
	 * buildRoutes can unmark them later. Positions with alternatives are marked when any exist,
	 * otherwise the whole branch; branch and path must stay aligned, which holds because path is
	 * built from the reversed branch. Returns false when token accepted none of them, ending the
	 * retry loop.
	 */
	private boolean pruneNodes(List<IntPair> branch, List<IntPair> path, RedBlackMap token)
	{
		boolean changed = false;
		IntPair p2;
		List<Integer> indexes = indexesOfShared(path);
		if (indexes.size() == 0)
			for (IntPair pair : branch)
			{
				p2 = pair;
				if (token.add(p2))
				{ nodeAt(p2.primary).markVisited(p2.secondary);
					changed = true;
				}
			}
		else
		{
			for (int j = 0; j < indexes.size(); j++)
			{
				int i = indexes.get(j);
				p2 = branch.get(i);
				if (token.add(p2))
				{ nodeAt(p2.primary).markVisited(p2.secondary);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * For each arrival, repeatedly walks back to the start to extract a path, marking hops visited
	 * between attempts so each retry can take another route. It stops when pruning changes nothing
	 * or candidates refuses the snapshot, and clears the marks before the next arrival.
	 */
	private void buildRoutes()
	{
		if (openQueue.size == 0)
			return;
		while (openQueue.size > 0)
		{
			StopRef ref = (StopRef)openQueue.pollLast();
			RedBlackMap token = new RedBlackMap(2);
			boolean retry = true;
			do
			{
				SearchState holder = ref.state;
				SearchState path = new SearchState(holder);
				RedBlackMap unique = new RedBlackMap(1);
				List<IntPair> branch = new ArrayList<>();
				int row = ref.index;
				int col = holder.lastLeg.secondary;
				branch.add(new IntPair(col, row));
				// unique collects the stops passed so that a chain revisiting a stop is detected.
				unique.add(Timetable.getLinkOfLeg(holder.lastLeg).third);
				unique.add(Timetable.getLinkOfLeg(holder.lastLeg).second);
				while (Timetable.getLinkOfLeg(holder.lastLeg).second != ServiceCalendar.firstStop)
				{
					// Moves to the predecessor hop: its row comes from the current hop, its node
					// from the current state's transfer.
					row = nodeAt(col).getHop(row).index;
					col = getRouteOf(holder.lastLeg);
					// A hop marked visited is swapped for the node's best hop, and the path totals
					// are adjusted by removing the replaced state's stats and adding the best
					// one's.
					if (!nodeAt(col).isUnvisited(row))
					{
						int j = nodeAt(col).bestIndex;
						if (j != -1)
						{ path.stats.subtractStats(nodeAt(col).getHop(row).state.stats);
							path.stats.addStats(nodeAt(col).getHop(j).state.stats);
							row = j;
						}
					}
					branch.add(new IntPair(col, row));
					holder = nodeAt(col).getHop(row).state;
					// On a repeated stop, hops are marked visited from the newest back to the one
					// whose link ends at that stop, so later attempts avoid the cycle; this walk
					// still continues to the start.
					if (!unique.add(Timetable.getLinkOfLeg(holder.lastLeg).second))
					{
						int key = Timetable.getLinkOfLeg(holder.lastLeg).second;
						for (int i = branch.size() - 1; i >= 0; i--)
						{
							IntPair pair = branch.get(i);
							nodeAt(pair.primary).markVisited(pair.secondary);
							if (key == Timetable.getLinkOfLeg(nodeAt(pair.primary).getHop(pair.secondary).state.lastLeg).third)
								break;
						}
					}
				}
				// branch was built destination-first; reversing gives travel order for the leg
				// list and for toTrip.
				Collections.reverse(branch);
				List<IntPair> list = new ArrayList<>(branch.size());
				for (int i = 0; i < branch.size(); i++)
				{
					IntPair pair = branch.get(i);
					SearchState sh = nodeAt(pair.primary).getHop(pair.secondary).state;
					list.add(sh.lastLeg);
				}
				retry = retry && pruneNodes(branch, list, token);
				if (!retry || !candidates.offer(new Snapshot(path, list)))
					retry = false;
			} while (retry);
			// Clears this arrival's marks so they do not steer the paths extracted for the next
			// arrival.
			while (token.size > 0)
			{
				IntPair pair = (IntPair)token.pollLast();
				nodeAt(pair.primary).unmarkVisited(pair.secondary);
			}
		}
		// trips is filled from whatever the candidate queue holds after all arrivals are
		// processed.
		List<Snapshot> list = (List<Snapshot>)candidates.peek();
		for (int i = 0; i < list.size(); i++)
		{
			Snapshot shot = list.get(i);
			trips.add(toTrip(shot.legs));
		}
	}

	/**
	 * When cache.put hands back this very plan it is rejected; a different plan it returns is
	 * removed from the pool first; otherwise the pool alone decides. Returns whether the pool took
	 * the plan.
	 */
	private boolean accept(TripPlan path)
	{
		TripPlan shot = (TripPlan)cache.put(path, 15);
		if (shot != null)
		{
			if (shot == path)
				return false;
			pool.remove(shot);
		}
		boolean ret = pool.offer(path);
		return ret;
	}

	private void initPool()
	{
		pool = new CappedQueue(9, 10);
		cache = new RedBlackMap(16);
	}

	/**
	 * Lists stops in travel order, the first link's two ends then each transfer target link's end,
	 * and reports whether any stop appears twice; stops S, A, B, A repeat at the second A.
	 */
	private boolean hasRepeat(IndexList path)
	{
		boolean ret = false;
		List<Integer> list = new ArrayList<>();
		TimeTable link = Timetable.getLink(path.current);
		list.add(link.second);
		list.add(link.third);
		for (int index : path.indices)
		{
			link = Timetable.getLink(Timetable.getTransferFrom(index).second);
			if (list.contains(link.third))
			{
				ret = true;
				break;
			}
			list.add(link.third);
		}
		return ret;
	}

	/**
	 * Replaces trips with the pool's plans that visit no stop twice, and resets slots for
	 * selectSlots.
	 */
	private void prepare()
	{
		slots = new ArrayList<Itinerary>();
		List<TripPlan> journeys = (List<TripPlan>)pool.peek();
		trips.clear();
		for (TripPlan journey : journeys)
			if (!hasRepeat(journey.path))
				trips.add(journey.path);
	}

	/**
	 * Returns null if the first link or any transfer cannot be served on that date. Once usable
	 * turns false it stays false, so later extendLeg calls are skipped.
	 */
	private RouteStats matchAt(IndexList trip, Date date)
	{
		ServiceCalendar.setServiceDate(date);
		ServiceCalendar.setVariant(1);
		boolean usable = true;
		RouteStats stats = new RouteStats();
		usable = stats.initLeg(trip.current);
		for (int arc : trip.indices)
		{
			int to = Timetable.getTransferFrom(arc).second;
			if (!usable || !stats.extendLeg(arc, to))
			{
				usable = false;
			}
			else
				usable = true;
		}
		if (!usable)
			stats = null;
		ServiceCalendar.restoreServiceDate();
		ServiceCalendar.restoreVariant();
		return stats;
	}

	/**
	 * After the earliest match, retries one minute past its departure while the arrival stays
	 * unchanged, so the result leaves as late as possible. Example: 08:00→09:00, then from 08:01 a
	 * match 08:10→09:00 is kept, then from 08:11 a match 08:40→09:30 stops it, giving 08:10→09:00.
	 */
	private RouteStats findFirst(IndexList trip, Date date)
	{
		RouteStats result = matchAt(trip, date);
		if (result != null)
			while (true)
			{
				date = new Date(result.departure.getTime() + 60 * 1000L);
				RouteStats later = matchAt(trip, date);
				if (later != null && later.arrival.equals(result.arrival))
					result = later;
				else
					break;
			}
		return result;
	}

	/**
	 * Collects up to count successive departures from the service date, each search starting one
	 * minute after the previous departure; stops early when no later match exists.
	 */
	private List<RouteStats> findSlots(IndexList trip, int count)
	{
		List<RouteStats> result = new ArrayList<>(count);
		Date date = ServiceCalendar.serviceDate;
		while (count > 0)
		{
			RouteStats check = findFirst(trip, date);
			if (check == null)
				break;
			date = new Date(check.departure.getTime() + 60 * 1000L);
			result.add(check);
			count--;
		}
		return result;
	}

	private void initChosen()
	{
		results = new ArrayList<app.planner.result.Itinerary>(5);
	}
	
	/**
	 * Seeds the pool from trips, indexes each pooled plan's split points by station, and splices
	 * every prefix ending at a station with every suffix starting there; the plans this adds are
	 * indexed and spliced again for up to three further rounds.
	 */
	private void search()
	{
		for (IndexList trip : trips)
		{
			TripPlan path = toCandidate(trip);
			if (path != null)
				accept(path);
		}
		chosen = (List<TripPlan>)pool.peek();
		if (pool.size() <= 0)
			return;
		List<TripPlan> list = chosen;
		SegmentTable table = buildIndex(0, list);
		List<TripPlan> added = new ArrayList<>();
		for (int i0 = 0; i0 < table.keys.size(); i0++)
		{
			RedBlackMap before = table.getFirst(i0);
			RedBlackMap after = table.getSecond(i0);
			// buildIndex stores a prefix and a suffix together for each plan at a station, so a
			// station with at most one of either offers nothing to combine.
			if (before.size <= 1 || after.size <= 1)
				continue;
			List<RouteSegment> befores = (List<RouteSegment>)before.toList();
			List<RouteSegment> afters = (List<RouteSegment>)after.toList();
			for (RouteSegment cellX : befores)
			{
				// isFull ends the scan of the remaining segments once this one cannot compare
				// better than the worst plan of a full pool.
				if (isFull(cellX))
					break;
				for (RouteSegment cellY : afters)
				{
					if (isFull(cellY))
						break;
					TripPlan next = null;
					TripPlan[] ref = new TripPlan[] { next };
					int which = tryJoin(cellX, cellY, ref);
					// -1 means the combined totals cannot beat the worst pooled plan, so the
					// remaining suffixes for this prefix are skipped.
					if (which == -1)
						break;
					if (which == 1)
						added.add(ref[0]);
				}
			}
		}
		if (added.size() == 0)
			return;
		// Each round works only on the plans the previous round added.
		for (int i = 0; i < 3; i++)
		{
			added = expandPairs(table, added);
			if (added.size() == 0)
				return;
		}
	}

	/**
	 * Null when the TripPlan built from the trip has no hops.
	 */
	private TripPlan toCandidate(IndexList candidate)
	{
		TripPlan candidate2 = new TripPlan(candidate);
		if (candidate2.hopPath.hops.size() == 0)
			return null;
		return candidate2;
	}

	/**
	 * The first pair's secondary is the starting link; every later pair adds its transfer index,
	 * and the first pair has none.
	 */
	private IndexList toTrip(List<IntPair> path)
	{
		IndexList trip = new IndexList();
		trip.current = path.get(0).secondary;
		for (IntPair entry : path)
			if (entry.primary != -1)
				trip.addIndex(entry.primary);
		return trip;
	}

	private boolean isFull(RouteSegment cell)
	{
		if (pool.size() == 10)
		{
			TripPlan worst = (TripPlan)pool.head();
			int which = Comparators.compareTimeKeys(cell.journey.stats, worst.hopPath.stats);
			if (which >= 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Splits each plan at the stop reached before each transfer whose station has low or high
	 * equal to 1, storing under that stop a prefix (transfers 0 to i, exclusive) and a suffix (i
	 * to the end). For transfers [a, b], splitting before a gives 0..0 and 0..2, before b gives
	 * 0..1 and 1..2. start advances for skipped plans too, so routeId equals start plus the plan's
	 * position in cells.
	 */
	private SegmentTable buildIndex(int start, List<TripPlan> cells)
	{
		SegmentTable index = new SegmentTable();
		for (int j = 0; j < cells.size(); j++)
		{
			TripPlan cell = cells.get(j);
			if (cell.path.indices.size() == 0)
			{
				start++;
				continue;
			}
			TripPlan path = new TripPlan(cell);
			RouteStats left = new RouteStats();
			RouteStats right = new RouteStats(path.hopPath.stats);
			List<IntPair> leftPath = new ArrayList<IntPair>();
			List<IntPair> rightPath = new ArrayList<IntPair>();
			rightPath.addAll(path.hopPath.hops);
			left.initLeg(path.path.current);
			// The suffix stats start as the plan totals minus the first link's wait; each loop
			// pass then retracts the current link and the transfer after it before the split is
			// recorded.
			right.waitTime = right.waitTime - left.waitTime;
			TimeTable link = Timetable.getLink(path.path.current);
			leftPath.add(new IntPair(link.first, link.second));
			int i = 0;
			for (int arc : path.path.indices)
			{
				right.retractLeg(link.id, arc);
				// Drops one leading hop per transfer but always keeps at least one.
				if (rightPath.size() > 1)
					rightPath.remove(0);
				IndexedLabel station = Timetable.getStation(link.third);
				if (station.low == 1 || station.high == 1)
				{
					RouteSegment cellX = new RouteSegment(start, 0, i, link.third, leftPath, left);
					RouteSegment cellY = new RouteSegment(start, i, path.path.indices.size(), link.third, rightPath, right);
					index.put(link.third, cellX, cellY);
				}
				i++;
				IndexedNumbers transfer = Timetable.getTransferFrom(arc);
				link = Timetable.getLink(transfer.second);
				left.extendLeg(arc, transfer.second);
				leftPath.add(new IntPair(link.first, link.second));
			}
			start++;
		}
		return index;
	}

	/**
	 * Indexes the new plans with routeIds continuing from chosen's current size, which is why
	 * buildIndex runs before they are appended to chosen. Each new prefix is recorded in the main
	 * index and joined with that station's existing suffixes, and each new suffix likewise with
	 * existing prefixes; a segment refused by putFirst or putSecond is not joined. Returns the
	 * plans accepted this round.
	 */
	private List<TripPlan> expandPairs(SegmentTable index, List<TripPlan> source)
	{
		List<TripPlan> result = new ArrayList<TripPlan>();
		SegmentTable layer = buildIndex(chosen.size(), source);
		chosen.addAll(source);
		int size = layer.keys.size();
		for (int i = 0; i < size; i++)
		{
			List<RouteSegment> lefts = (List<RouteSegment>)layer.getFirst(i).toList();
			List<RouteSegment> rights = (List<RouteSegment>)layer.getSecond(i).toList();
			int key = layer.getKey(i);
			RedBlackMap leftCells = null;
			RedBlackMap rightCells = null;
			int j = index.keys.indexOf(key);
			if (j != -1)
			{
				leftCells = index.getFirst(j);
				rightCells = index.getSecond(j);
			}
			for (RouteSegment cellX : lefts)
			{
				if (isFull(cellX))
					break;
				if (!index.putFirst(key, cellX) || rightCells == null || rightCells.size <= 0)
					continue;
				for (RouteSegment cellY : (List<RouteSegment>)rightCells.toList())
				{
					if (isFull(cellY))
						break;
					TripPlan next = null;
					TripPlan[] ref = new TripPlan[] { next };
					int which = tryJoin(cellX, cellY, ref);
					if (which == -1)
						break;
					if (which == 1)
						result.add(ref[0]);
				}
			}
			for (RouteSegment cellY : rights)
			{
				if (isFull(cellY))
					break;
				if (!index.putSecond(key, cellY) || leftCells == null || leftCells.size <= 0)
					continue;
				for (RouteSegment cellX : (List<RouteSegment>)leftCells.toList())
				{
					if (isFull(cellX))
						break;
					TripPlan next = null;
					TripPlan[] ref = new TripPlan[] { next };
					int which = tryJoin(cellX, cellY, ref);
					if (which == -1)
						break;
					if (which == 1)
						result.add(ref[0]);
				}
			}
		}
		return result;
	}

	/**
	 * Returns -1 when prefix and suffix totals together cannot beat the worst plan of a full pool,
	 * 1 when a splice was built and accepted, otherwise 0. ref is a one-element array through
	 * which the built plan is passed back.
	 */
	private int tryJoin(RouteSegment cellX, RouteSegment cellY, TripPlan[] ref)
	{
		int result = 0;
		RouteStats stats = new RouteStats(cellX.journey.stats);
		stats.addStats(cellY.journey.stats);
		if (pool.size() == 10)
			if (Comparators.compareTimeKeys(stats, ((TripPlan)pool.head()).hopPath.stats) >= 0)
				result = -1;
		if (result == 0)
		{
			if (canJoin(cellX, cellY, ref))
				if (accept(ref[0]))
					result = 1;
		}
		return result;
	}

	/**
	 * Rebuilds a trip from the x plan's first link and transfers before the split, then searches
	 * x's arriving link's transfers (sixth to seventh) for one leading to the link y uses after
	 * the split, and appends y's later transfers. Fails if that range has a -1 end, no such
	 * transfer exists or the trip has no hops.
	 */
	private boolean canJoin(RouteSegment cellX, RouteSegment cellY, TripPlan[] ref)
	{
		boolean result = false;
		ref[0] = null;
		TripPlan xPath = chosen.get(cellX.routeId);
		TripPlan yPath = chosen.get(cellY.routeId);
		int from = Timetable.getTransferFrom(xPath.path.getIndex(cellX.toStop)).first;
		int to = Timetable.getTransferFrom(yPath.path.getIndex(cellY.fromStop)).second;
		TimeTable fromLink = Timetable.getLink(from);
		TimeTable toLink = Timetable.getLink(to);
		// Rejects a splice whose outgoing link ends where the arriving link began, which would
		// turn straight back.
		if (fromLink.second == toLink.third)
			return false;
		IndexList trip = new IndexList();
		trip.current = xPath.path.current;
		for (int j = cellX.fromStop; j < cellX.toStop; j++)
			trip.indices.add(xPath.path.indices.get(j));
		if (fromLink.sixth != -1 && fromLink.seventh != -1)
			for (int k = fromLink.sixth; k <= fromLink.seventh; k++)
			{
				IndexedNumbers cost = Timetable.getTransferFrom(k);
				if (cost.second == to)
				{
					trip.addIndex(cost.id);
					// Starts after fromStop because the transfer just added takes the place of y's
					// own transfer at the split.
					for (int j = cellY.fromStop + 1; j < cellY.toStop; j++)
						trip.indices.add(yPath.path.indices.get(j));
					ref[0] = toCandidate(trip);
					if (ref[0] != null)
						result = true;
					break;
				}
			}
		return result;
	}

	/**
	 * At most limit options are kept, limit being ServiceCalendar.version. With limit 5 and 3
	 * trips, each trip asks for 3 departures; the first of each goes straight into slots and the
	 * best 2 of the remaining 6 fill the rest.
	 */
	private void selectSlots()
	{
		if (trips.size() <= 0)
			return;
		int limit = ServiceCalendar.version;
		if (trips.size() == 1)
		{
			List<RouteStats> list = findSlots(trips.get(0), limit);
			for (RouteStats top : list)
			{
				Itinerary holder = new Itinerary(top, trips.get(0));
				slots.add(holder);
			}
		}
		else if (1 < trips.size() && trips.size() < limit)
		{
			List<Itinerary> buffer = new ArrayList<Itinerary>();
			for (IndexList trip : trips)
			{
				Itinerary holder;
				List<RouteStats> list = findSlots(trip, limit - trips.size() + 1);
				for (int i = 0; i < list.size(); i++)
				{
					holder = new Itinerary(list.get(i), trip);
					if (i == 0)
						slots.add(holder);
					else
						buffer.add(holder);
				}
			}
			sortSlots(buffer);
			while (slots.size() < limit && buffer.size() > 0)
			{
				slots.add(buffer.get(0));
				buffer.remove(0);
			}
		}
		else if (trips.size() >= limit)
		{
			for (IndexList trip : trips)
			{
				List<RouteStats> list = findSlots(trip, 1);
				if (list.size() > 0)
				{
					Itinerary holder = new Itinerary(list.get(0), trip);
					slots.add(holder);
				}
			}
		}
		sortSlots(slots);
		// In ranked order, keeps each option that differs from every kept one, up to limit, then
		// appends the rest in ranked order and trims to limit, so duplicates only fill gaps.
		if (slots.size() > limit)
		{
			List<Itinerary> ref = new ArrayList<Itinerary>();
			List<Itinerary> left = new ArrayList<Itinerary>();
			Iterator iterator = slots.iterator();
			while (true)
			{
				boolean match = false;
				Itinerary selection = null, selection2 = null;
				if (iterator.hasNext())
					selection2 = (Itinerary)iterator.next();
				else
					break;
				if (ref.size() < limit)
				{
					match = true;
					for (Itinerary selection1 : ref)
					{
						selection = selection1;
						if (sameOption(selection, selection2))
						{
							match = false;
							break;
						}
					}
				}
				else match = false;
				if (match)
					ref.add(selection2);
				else
					left.add(selection2);
			}
			slots.clear();
			slots.addAll(ref);
			slots.addAll(left);
			while (slots.size() > limit)
			{
				slots.remove(slots.size() - 1);
			}
			sortSlots(slots);
		}
		// Wait time becomes the minutes from the service date to arrival, minus travel time.
		for (Itinerary top : slots)
		{
			RouteStats stats = top.stats;
			if (stats != null)
				stats.waitTime = (int)(stats.arrival.getTime() - ServiceCalendar.serviceDate.getTime()) / (60 * 1000) - stats.travelTime;
		}
	}

	/**
	 * Options match when their first links share a line, they have equal transfer counts, and each
	 * pair of transfers leads to links on the same line.
	 */
	private boolean sameOption(Itinerary option, Itinerary other)
	{
		boolean result = false;
		IndexList trip = option.path;
		IndexList trip2 = other.path;
		if (sameRoute(trip.current ,trip2.current))
			if (trip.indices.size() == trip2.indices.size())
			{
				for (int i = 0; i < trip.indices.size(); i++)
					if (!sameStop(trip.getIndex(i), trip2.getIndex(i)))
						return result;
				result = true;
			}
		return result;
	}

	/**
	 * Links match when identical or when their ways share a lineId.
	 */
	private boolean sameRoute(int a, int b)
	{
		boolean result = true;
		if (a == b)
			return true;
		TimeTable linkA = Timetable.getLink(a);
		TimeTable linkB = Timetable.getLink(b);
		IndexedRoute way1 = Timetable.getWay(linkA.first);
		IndexedRoute way2 = Timetable.getWay(linkB.first);
		if (way1.lineId != way2.lineId)
			result = false;
		return result;
	}

	private boolean sameStop(int a, int b)
	{
		if (a == b)
			return true;
		IndexedNumbers transferA = Timetable.getTransferFrom(a);
		IndexedNumbers transferB = Timetable.getTransferFrom(b);
		return sameRoute(transferA.second, transferB.second);
	}

	/**
	 * Exchange sort, ascending under compareTimeKeys, swapping whenever the earlier entry compares
	 * as 1.
	 */
	private void sortSlots(List<Itinerary> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Itinerary selection = list.get(i);
			Itinerary selection1;
			for (int i2 = i + 1; i2 < list.size(); i2++)
			{
				selection1 = list.get(i2);
				int which = Comparators.compareTimeKeys(selection.stats, selection1.stats);
				if (which == 1)
				{
					list.set(i, selection1);
					list.set(i2, selection);
					selection = selection1;
				}
			}
		}
	}
	
	/**
	 * Renders slots in ranked order, re-sorts for regions HK and TB, then numbers results from 1
	 * in their final order.
	 */
	private void buildResults()
	{
		if (slots.size() == 0)
			return;
		sortSlots(slots);
		for (Itinerary slot : slots)
			results.add(buildResult(slot.path, slot.stats));
		if (ServiceCalendar.region.equals("HK") || ServiceCalendar.region.equals("TB"))
			sortResults();
		for (int i = 0; i < results.size(); i++)
		{
			app.planner.result.Itinerary result = results.get(i);
			result.number = String.format("%d", i + 1);
		}
	}
	
	/**
	 * Uses compareSchedules for variant 1 and compareSchedulesAlt for variant 2; any other variant
	 * keeps the order unchanged.
	 */
	private void sortResults()
	{
		if (ServiceCalendar.variant == 1)
		{
			for (int i = 0; i < results.size(); i++)
			{
				app.planner.result.Itinerary selection = results.get(i);
				for (int j = i + 1; j < results.size(); j++)
				{
					app.planner.result.Itinerary selection2 = results.get(j);
					int which = Comparators.compareSchedules(selection, selection2);
					if (which == 1)
					{
						results.set(i, selection2);
						results.set(j, selection);
						selection = selection2;
					}
				}
			}
		}
		else if (ServiceCalendar.variant == 2)
		{
			for (int i = 0; i < results.size(); i++)
			{
				app.planner.result.Itinerary selection = results.get(i);
				for (int j = i + 1; j < results.size(); j++)
				{
					app.planner.result.Itinerary selection2 = results.get(j);
					int which = Comparators.compareSchedulesAlt(selection, selection2);
					if (which == 1)
					{
						results.set(i, selection2);
						results.set(j, selection);
						selection = selection2;
					}
				}
			}
		}
	}

	/**
	 * Replays the trip from its departure to split it into legs: a transfer whose third field is 0
	 * continues the current leg and records the stop and time in between, any other closes the leg
	 * at the current link's end and opens a new one.
	 */
	private app.planner.result.Itinerary buildResult(IndexList path, RouteStats stats)
	{
		app.planner.result.Itinerary result = new app.planner.result.Itinerary();
		result.departureTime = DateUtils.formatMinute(stats.departure);
		result.arrivalTime = DateUtils.formatMinute(stats.arrival);
		result.duration = String.format("%d", stats.travelTime + stats.waitTime);
		result.travelTime = String.format("%d", stats.travelTime);
		String.format("%d", stats.waitTime);
		result.distance = String.format("%d", stats.distance);
		result.fare = "";
		result.transfers = String.format("%d", stats.transfers);
		ServiceCalendar.setServiceDate(stats.departure);
		ServiceCalendar.setVariant(1);
		int i = 0;
		RouteStats route = new RouteStats();
		route.initLeg(path.current);
		TimeTable link = Timetable.getLink(path.current);
		IndexedRoute way = Timetable.getWay(link.first);
		NamedIntList line = Timetable.getLine(way.lineId);
		Leg leg = new Leg();
		leg.fromStation = Timetable.getStation(ServiceCalendar.firstStop).label;
		leg.departureTime = result.departureTime;
		int legDistance = link.fourth;
		int stopCount = 1;
		while (i < path.indices.size())
		{
			IndexedNumbers next = Timetable.getTransferFrom(path.getIndex(i));
			TimeTable link2 = Timetable.getLink(next.second);
			IndexedRoute way2 = Timetable.getWay(link2.first);
			NamedIntList line2 = Timetable.getLine(way2.lineId);
			boolean connected = next.third == 0;
			if (connected)
			{
				stopCount++;
				legDistance = legDistance + link2.fourth;
				leg.intermediateCodes.add(Timetable.getStation(link.third).label);
				leg.times.add(DateUtils.formatMinute(route.arrival));
				route.extendLeg(next.id, link2.id);
			}
			else
			{
				leg.toStation = Timetable.getStation(link.third).label;
				leg.arrivalTime = DateUtils.formatMinute(route.arrival);
				leg.stopCount = String.format("%d", stopCount);
				leg.lineCode = line.name;
				leg.routeName = way.name;
				leg.fare = "";
				String.format("%d", next.third);
				leg.distance = String.format("%d", legDistance);
				result.legs.add(leg);
				int old = route.travelTime;
				route.extendLeg(next.id, link2.id);
				int current = route.travelTime;
				int diff = old - current;
				legDistance = link2.fourth;
				leg = new Leg();
				leg.fromStation = Timetable.getStation(link2.second).label;
				// diff is old minus new travel time, so the new leg's departure is the new arrival
				// moved back by the minutes that link added.
				leg.departureTime = DateUtils.formatMinute(new Date(route.arrival.getTime() + diff * 60 * 1000));
				stopCount = 1;
			}
			way = way2;
			line = line2;
			link = link2;
			i++;
		}
		// The open leg always ends at the destination with the overall arrival time.
		leg.toStation = Timetable.getStation(ServiceCalendar.secondStop).label;
		leg.arrivalTime = result.arrivalTime;
		leg.stopCount = String.format("%d", stopCount);
		leg.distance = String.format("%d", legDistance);
		leg.lineCode = line.name;
		leg.routeName = way.name;
		leg.fare = "";
		String.format("%d", 0);
		leg.distance = String.format("%d", legDistance);
		result.legs.add(leg);
		fillSummary(result, stats);
		ServiceCalendar.restoreServiceDate();
		ServiceCalendar.restoreVariant();
		return result;
	}

	/**
	 * Recomputes duration from departure to arrival and derives wait as duration minus the travel
	 * time already written; 08:10 to 09:00 with travel 42 gives duration 50 and wait 8.
	 */
	private void fillSummary(app.planner.result.Itinerary result, RouteStats stats)
	{
		int travel = 0, wait = 0;
		result.duration = String.format("%d", (stats.arrival.getTime() - stats.departure.getTime()) / (60 * 1000));
		travel = Integer.parseInt(result.duration);
		wait = Integer.parseInt(result.travelTime);
		wait = travel - wait;
		result.waitTime = String.format("%d", wait);
		for (int j = 0; j < result.legs.size(); j++)
		{
			app.planner.result.Leg leg = result.legs.get(j);
			// Each WW record matching a leg's route name lowers the transfer count by one, never
			// below zero.
			for (WideRecord record : Timetable.unoCodes)
			{
				if (record.code.equals(leg.routeName) && record.type.equals("WW"))
				{
					int transfers = Integer.parseInt(result.transfers);
					if (transfers > 0)
						result.transfers = String.format("%d", transfers - 1);
				}
			}
		}		
		int i = -1;
		String from = "", to = "";
		// Groups consecutive legs into fare spans: a leg joins the open span when a fare row lists
		// both the span's first route and its own. The span's fare, from its first station to its
		// current end, sits on its first leg and is recomputed as the span grows; opening a new
		// span first prices the closed one.
		for (int j = 0; j < result.legs.size(); j++)
		{
			boolean found = false;
			app.planner.result.Leg leg = result.legs.get(j);
			if (j == 0)
			{
				i = j;
				from = result.legs.get(i).fromStation;
				to = leg.toStation;
			}
			else
			{
				app.planner.result.Leg spanStart = result.legs.get(i);
				List<CsvRow> table = Timetable.fares;
				for (CsvRow row : table)
				{
					if (row.codes.contains(spanStart.routeName))
					{
						if (row.codes.contains(leg.routeName))
						{
							found = true;
							break;
						}
					}
				}
				if (found)
					to = leg.toStation;
				else
				{
					app.planner.result.Leg closedStart = result.legs.get(i);
					closedStart.fare = formatNumber(lookupFare(closedStart.routeName, from, to));
					i = j;
					from = result.legs.get(i).fromStation;
					to = leg.toStation;
				}
			}
			app.planner.result.Leg spanStart = result.legs.get(i);
			spanStart.fare = formatNumber(lookupFare(spanStart.routeName, from, to));
		}
		// Legs without a fare show 0; the total sums the others.
		float fare = 0f;
		for (int j = 0; j < result.legs.size(); j++)
		{
			app.planner.result.Leg leg = result.legs.get(j);
			if (StringUtils.isEmpty(leg.fare))
				leg.fare = "0";
			else
				fare += Float.parseFloat(leg.fare);
		}
		result.fare = formatNumber(fare);
	}

	/**
	 * The last fare row listing the route wins, giving its flat fare if set, else the value at the
	 * from and to stations' positions in labels; 0 if no row lists the route.
	 */
	private float lookupFare(String routeName, String from, String to)
	{
		float fare = 0;
		for (CsvRow fareRow : Timetable.fares)
		{
			if (fareRow.codes.contains(routeName))
			{
				if (StringUtils.isEmpty(fareRow.flatFare))
				{
					int col = fareRow.labels.indexOf(from);
					int row = fareRow.labels.indexOf(to);
					fare = fareRow.valueAt(col, row);
				}
				else
					fare = Float.parseFloat(fareRow.flatFare);
			}
		}
		return fare;
	}

	/**
	 * Truncates to whole cents and drops trailing zeros: 12.5 becomes 1250 cents and "12.5", 7.25
	 * gives "7.25", 3.0 gives "3".
	 */
	private String formatNumber(float fare)
	{
		String price = "";
		if (fare == 0)
			return "0";
		{
			int a = (int)(fare * 100);
			int b = a / 100;
			int c2 = a % 100;
			int d = c2 % 10;
			if (d == 0)
			{
				if (c2 == 0)
					price = String.format("%d", b);
				else price = String.format("%d.%d", b, c2 / 10);
			}
			else price = String.format("%d.%d%d", b, c2 / 10, d);
		}
		return price;
	}

	// Runs the whole search and returns the formatted itineraries
	public List<app.planner.result.Itinerary> plan()
	{
		// Order matters: each stage reads fields set by the one before, and initChosen runs just
		// before buildResults so results holds only this run's itineraries.
		initNodes();
		exploreGraph();
		initCandidates();
		buildRoutes();
		initPool();
		search();
		prepare();
		selectSlots();
		initChosen();
		buildResults();
		return results;
	}

}
