/*
 * Finds itineraries between ServiceCalendar.secondStop and firstStop and turns them into numbered
 * ItineraryResults with legs, times and fares. getResults runs a fixed sequence of stages that
 * share the public fields. searchPaths expands hops outward from secondStop into one HopTracker
 * per link and collects hops reaching firstStop in pending. generateLinks traces those hops back
 * into seed routes. buildCandidates ranks the seeds, splices pairs of them at transfer stations,
 * and deduplicates them through cache. selectChoices then picks concrete departures, and
 * fillResults formats them, temporarily changing the static ServiceCalendar date and variant and
 * restoring them afterwards.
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
import app.planner.result.ItineraryResult;
import app.planner.result.Leg;
import app.util.DateUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * All planner state lives in these fields, and getResults reassigns every one of them during a
 * run, so each call rebuilds its working data instead of reusing the previous query's.
 */
public class RoutePlanner {
	/**
	 * Holds StopRefs for hops whose link reaches firstStop; searchPaths fills it and generateLinks
	 * drains it with poll.
	 */
	public RedBlackMap pending;
	/**
	 * One HopTracker per entry of Timetable.links, addressed through nodeAt by the secondary of a
	 * leg pair or by stationIndex.
	 */
	public List<HopTracker> nodes;

	/**
	 * First holds routes traced by generateLinks, then prepareChoices clears it and refills it
	 * with the candidate paths that pass no station twice.
	 */
	public List<IndexList> seeds;
	/**
	 * Receives the Snapshots traced by generateLinks; a refused offer ends the retries for the
	 * current start.
	 */
	public CappedQueue pool;

	/**
	 * Plans addressable by position through RouteSegment.routeId; it starts as the candidate
	 * queue's contents and expandPairs appends each round's new plans before pairing.
	 */
	public List<TripPlan> pathAlts;
	/**
	 * Ranked plans; checkPair and isFull treat it as full at 10 entries and compare new work
	 * against its head.
	 */
	public CappedQueue candidates;
	/**
	 * After selectChoices this holds at most ServiceCalendar.version itineraries, each with
	 * concrete departure stats.
	 */
	public List<Itinerary> choices;
	/**
	 * Lets accept find a plan equivalent to a new one, so only one of them stays in the candidate
	 * queue.
	 */
	public RedBlackMap cache;

	public List<ItineraryResult> results;

	// -------------------------------------------------------------------------

	private void computeTimes(ItineraryResult itin, RouteStats rs) {
		// The millisecond difference is divided with truncation, so a 10:00 departure and a
		// 10:47:30 arrival give "47".
		itin.duration = String.format("%d", (rs.arrival.getTime() - rs.departure.getTime()) / 60000L);
		// travelTime must already hold an integer string, which buildResult writes before calling
		// this; for example a duration of 47 and a travel time of 40 give a wait of 7.
		itin.waitTime = String.format("%d", Integer.parseInt(itin.duration) - Integer.parseInt(itin.travelTime));

		// walking legs don't count as transfers
		for (int i = 0; i < itin.legs.size(); i++) {
			Leg leg = itin.legs.get(i);
			// Each leg whose route code matches a "WW" entry removes one transfer, and the check
			// for a count above zero keeps the count from going negative.
			for (WideRecord uno : Timetable.unoCodes) {
				if (uno.code.equals(leg.routeName) && uno.type.equals("WW")
						&& Integer.parseInt(itin.transfers) > 0) {
					itin.transfers = String.format("%d", Integer.parseInt(itin.transfers) - 1);
				}
			}
		}

		// leftIndex is the first leg of the current fare group, and fromStop and toStop span that
		// whole group.
		int leftIndex = -1;
		String fromStop = "";
		String toStop = "";
		for (int i = 0; i < itin.legs.size(); i++) {
			Leg leg = itin.legs.get(i);

			// consecutive legs whose codes share a fare table are priced as one ride
			if (i != 0) {
				// This is the group's first leg, not the previous leg, so a leg joins the group
				// only if it shares a fare table with the group's opening route.
				Leg lastLeg = itin.legs.get(leftIndex);

				boolean exists = false;
				for (CsvRow fare : Timetable.fares) {
					if (fare.codes.contains(lastLeg.routeName) && fare.codes.contains(leg.routeName)) {
						exists = true;
						break;
					}
				}

				if (exists) {
					// Joining only moves the group's end station; the joined leg keeps the empty
					// fare that buildResult gave it.
					toStop = leg.toStation;
				} else {
					// A leg that cannot join closes the group: its first leg is priced over the
					// full span, and then this leg opens a new group.
					Leg legWithPrice = itin.legs.get(leftIndex);
					legWithPrice.fare = formatPrice(lookupFare(lastLeg.routeName, fromStop, toStop));

					fromStop = leg.fromStation;
					toStop = leg.toStation;
					leftIndex = i;
				}
			} else {
				fromStop = leg.fromStation;
				toStop = leg.toStation;
				leftIndex = i;
			}

			// The open group is repriced on every pass, so the last group also gets a price. For
			// legs A (s1 to s2) and B (s2 to s3) that share a table, A is first priced s1 to s2
			// and then s1 to s3.
			Leg legWithPrice = itin.legs.get(leftIndex);
			legWithPrice.fare = formatPrice(lookupFare(legWithPrice.routeName, fromStop, toStop));
		}

		// Legs that were folded into a group have an empty fare, which is shown as "0"; the total
		// adds up only the group prices.
		float price = 0;
		for (int i = 0; i < itin.legs.size(); i++) {
			Leg leg = itin.legs.get(i);
			if (StringUtils.isEmpty(leg.fare))
				leg.fare = "0";
			else
				price += Float.parseFloat(leg.fare);
		}
		itin.fare = formatPrice(price);
	}

	private List<TripPlan> expandPairs(SegmentTable last, List<TripPlan> toAdd) {
		// This local list shadows the field and returns only the plans accepted in this round,
		// which become the input of the next round.
		List<TripPlan> candidates = new ArrayList<>();

		// group input by segment ends
		SegmentTable groups = groupSegments(pathAlts.size(), toAdd);

		// new plans become addressable by their route id
		pathAlts.addAll(toAdd);

		// At each stop where the new plans split, new left halves pair with the right halves
		// already recorded in last, and new right halves pair with the recorded left halves.
		for (int i = 0; i < groups.keys.size(); i++) {
			List<RouteSegment> one = (List<RouteSegment>) groups.getFirst(i).toList();
			List<RouteSegment> two = (List<RouteSegment>) groups.getSecond(i).toList();
			int stop = groups.getKey(i);

			RedBlackMap input1 = null;
			RedBlackMap input2 = null;
			// last is keyed by stop, and -1 means no earlier plan split here, so the new halves
			// are recorded but get no partners.
			int k = last.keys.indexOf(stop);
			if (k != -1) {
				input1 = last.getFirst(k);
				input2 = last.getSecond(k);
			}

			// The loop stops at the first segment that cannot beat the candidate queue's head, so
			// the segments after it in the list are not tried.
			for (RouteSegment one1 : one) {
				if (isFull(one1))
					break;

				// A segment is paired only when putFirst returns true; either way, only segments
				// stored in last are available as partners in later rounds.
				if (last.putFirst(stop, one1)) {
					if (input2 == null || input2.size <= 0)
						continue;

					for (RouteSegment two1 : (List<RouteSegment>) input2.toList()) {
						if (isFull(two1))
							break;

						// The single-element array works as an out parameter that tryRoute fills
						// with the joined plan.
						TripPlan[] oneThree = new TripPlan[1];
						int con = checkPair(one1, two1, oneThree);

						// -1: the candidate queue is full of better plans
						if (con == -1)
							break;

						if (con == 1)
							candidates.add(oneThree[0]);
					}
				}
			}

			// This mirrors the loop above with the roles of the halves swapped.
			for (RouteSegment two1 : two) {
				if (isFull(two1))
					break;

				if (last.putSecond(stop, two1)) {
					if (input1 == null || input1.size <= 0)
						continue;

					for (RouteSegment one1 : (List<RouteSegment>) input1.toList()) {
						if (isFull(one1))
							break;

						TripPlan[] oneThree = new TripPlan[1];
						int con = checkPair(one1, two1, oneThree);

						if (con == -1)
							break;

						if (con == 1)
							candidates.add(oneThree[0]);
					}
				}
			}
		}

		return candidates;
	}

	private TripPlan makeCandidate(IndexList newRoute) {
		// Callers skip a null result, so a route that yields no hops never reaches the candidate
		// queue.
		TripPlan news = new TripPlan(newRoute);

		// a plan without hops cannot be used
		if (news.hopPath.hops.size() == 0)
			return null;

		return news;
	}

	private void buildCandidates() {
		// Each traced seed enters the ranked, deduplicated queue through accept.
		for (IndexList seed : seeds) {
			TripPlan news = makeCandidate(seed);

			if (news == null)
				continue;

			accept(news);
		}

		// From here on, routeIds index into this list, and the method stops if no seed was
		// accepted.
		pathAlts = (List) candidates.peek();
		if (candidates.size() <= 0)
			return;

		// A gap of 0 makes each segment's routeId equal its plan's position in pathAlts.
		SegmentTable last = groupSegments(0, pathAlts);

		// plans combined from two existing ones
		List<TripPlan> toAdd = new ArrayList<>();

		for (int i = 0; i < last.keys.size(); i++) {
			RedBlackMap one = last.getFirst(i);
			RedBlackMap two = last.getSecond(i);

			// Pairing is done only at stops where both the left-half and the right-half maps hold
			// more than one segment.
			if (one.size <= 1 || two.size <= 1)
				continue;

			List<RouteSegment> one_ = (List<RouteSegment>) one.toList();
			List<RouteSegment> two_ = (List<RouteSegment>) two.toList();

			for (RouteSegment one1 : one_) {
				if (isFull(one1))
					break;

				for (RouteSegment two1 : two_) {
					if (isFull(two1))
						break;

					TripPlan[] oneThree = new TripPlan[1];
					int con = checkPair(one1, two1, oneThree);

					if (con == -1)
						break;

					if (con == 1)
						toAdd.add(oneThree[0]);
				}
			}
		}

		if (toAdd.size() <= 0)
			return;

		// combine the new plans with the existing ones for a few more rounds
		for (int t = 0; t < 3; t++) {
			// Each round pairs only the plans that the previous round added, for at most three
			// rounds after the initial pairing, and stops early when a round adds nothing.
			toAdd = expandPairs(last, toAdd);
			if (toAdd.size() == 0)
				break;
		}
	}

	private void selectChoices() {
		if (seeds.size() <= 0)
			return;

		// ServiceCalendar.version is the target number of choices for the whole method.
		int repeats = ServiceCalendar.version;

		// With a single route, up to repeats successive departures of that route become the
		// choices.
		if (seeds.size() == 1) {
			List<RouteStats> from = findRecent(seeds.get(0), repeats);
			for (RouteStats rs : from) {
				Itinerary itin = new Itinerary(rs, seeds.get(0));
				choices.add(itin);
			}
		} else if (1 < seeds.size() && seeds.size() < repeats) {
			List<Itinerary> more = new ArrayList<>();
			for (IndexList seed : seeds) {
				List<RouteStats> from = findRecent(seed, repeats - seeds.size() + 1);
				for (int i = 0; i < from.size(); i++) {
					Itinerary itin = new Itinerary(from.get(i), seed);

					if (i == 0)
						choices.add(itin);
					else
						more.add(itin);
				}
			}
			sortChoices(more);
			// fill up with further departures of the same routes
			while (choices.size() < repeats && more.size() > 0) {
				choices.add(more.get(0));
				more.remove(0);
			}
		} else if (seeds.size() >= repeats) {
			for (IndexList seed : seeds) {
				List<RouteStats> from = findRecent(seed, 1);
				if (from.size() > 0) {
					Itinerary itin = new Itinerary(from.get(0), seed);
					choices.add(itin);
				}
			}
		}

		sortChoices(choices);

		// move itineraries similar to an earlier choice to the back, then trim
		if (choices.size() > repeats) {
			List<Itinerary> less = new ArrayList<>();
			List<Itinerary> more = new ArrayList<>();
			// less keeps up to repeats itineraries whose line sequence differs from every one kept
			// before them; the rest follow in order, so similar itineraries are kept only when
			// there are too few distinct ones.
			for (Itinerary itin : choices) {
				if (less.size() < repeats) {
					boolean include = true;
					for (Itinerary less1 : less)
						if (sameLines(less1, itin)) {
							include = false;
							break;
						}

					if (include)
						less.add(itin);
					else
						more.add(itin);
				} else
					more.add(itin);

			}
			choices.clear();
			choices.addAll(less);
			choices.addAll(more);
			while (choices.size() > repeats)
				choices.remove(choices.size() - 1);

			// sort again
			sortChoices(choices);
		}

		// waitTime: minutes between departure and the requested time, minus travel time
		for (Itinerary itin : choices) {
			if (itin.stats != null) {
				int wait = (int) (ServiceCalendar.serviceDate.getTime() - itin.stats.departure.getTime()) /
						60000;
				itin.stats.waitTime = wait - itin.stats.travelTime;
			}
		}
	}

	// -------------------------------------------------------------------------

	private void generateLinks() {
		if (pending.size == 0)
			return;

		// Each start polled from pending is traced repeatedly, and each pass bans some hops so the
		// next trace can take a different chain.
		for (; pending.size > 0; ) {
			StopRef info = (StopRef) pending.poll();
			// hops banned while tracing from this start
			RedBlackMap marker = new RedBlackMap(2);

			boolean gt = true;
			while (gt) {
				// ss walks back along the chain, while sss is a copy whose stats absorb any hop
				// substitutions and is stored in the snapshot.
				SearchState ss = info.state;
				SearchState sss = new SearchState(ss);

				RedBlackMap seenStations = new RedBlackMap(1);
				List<IntPair> add = new ArrayList<>();

				// add collects (node, hop index) pairs from the pending hop back toward the root.
				int num = info.index;
				int to = ss.lastLeg.secondary;
				add.add(new IntPair(to, num));

				// Both end stations of the starting link count as seen, so a chain that returns to
				// either of them is treated as a loop.
				seenStations.add(Timetable.getLinkOfLeg(ss.lastLeg).second);
				seenStations.add(Timetable.getLinkOfLeg(ss.lastLeg).third);

				// trace the hop chain back to the start station
				while (Timetable.getLinkOfLeg(ss.lastLeg).third != ServiceCalendar.secondStop) {
					// The hop's stored index names its predecessor, and stationIndex of the
					// current leg gives the node that holds that predecessor.
					num = nodeAt(to).getHop(num).index;
					to = stationIndex(ss.lastLeg);

					// If the predecessor is banned, the node's best hop is used instead when one
					// exists; otherwise the banned hop is kept.
					if (!nodeAt(to).isUnvisited(num)) {
						int best = nodeAt(to).bestIndex;
						if (best != -1) {
							// swap the stats of the banned hop for those of the best one
							sss.stats.subtractStats(nodeAt(to).getHop(num).state.stats);
							sss.stats.addStats(nodeAt(to).getHop(best).state.stats);
							num = best;
						}
					}

					add.add(new IntPair(to, num));
					ss = nodeAt(to).getHop(num).state;
					// a failed add to seenStations means the chain has a loop, and
					// its hops are banned so later traces avoid it.
					if (!seenStations.add(Timetable.getLinkOfLeg(ss.lastLeg).third)) {
						// station seen twice: mark hops backwards up to the one starting there
						int chainLeg = Timetable.getLinkOfLeg(ss.lastLeg).third;

						// Hops are marked from the newest backward until the hop whose link's
						// second station is the repeated one, so only the looping part is banned.
						for (int i = add.size() - 1; i >= 0; i--) {
							IntPair link = add.get(i);
							nodeAt(link.primary).markVisited(link.secondary);

							if (chainLeg == Timetable.getLinkOfLeg(nodeAt(link.primary).getHop(link.secondary).state.lastLeg).second)
								break;
						}
					}
				}

				// After reversal the pairs run from the chain's root, whose link ends at
				// secondStop, to the pending hop.
				Collections.reverse(add);

				// newLegs runs parallel to add and holds each hop's own leg pair, which is what
				// toRoute and findMultiStops read.
				List<IntPair> newLegs = new ArrayList<>(add.size());
				for (int j = 0; j < add.size(); j++) {
					IntPair el = add.get(j);
					newLegs.add(nodeAt(el.primary).getHop(el.secondary).state.lastLeg);
				}

				// retry with other hops as long as links could be banned and the pool took the result
				gt = false;
				if (pruneLinks(add, newLegs, marker)) {
					boolean accepted = pool.offer(new Snapshot(sss, newLegs));
					if (accepted)
						gt = true;
				}
			}

			// lift the bans set for this start
			for (; marker.size > 0; ) {
				// Every ban that pruneLinks recorded in marker is undone, so the next start sees
				// all hops again.
				IntPair ban = (IntPair) marker.poll();
				nodeAt(ban.primary).unmarkVisited(ban.secondary);
			}
		}

		// Every snapshot left in the pool becomes a seed route.
		for (Snapshot seed : (List<Snapshot>) pool.peek())
			seeds.add(toRoute(seed.legs));
	}

	private void fillResults() {
		if (choices.size() == 0)
			return;

		// Results follow the choice order unless the region check below re-sorts them.
		sortChoices(choices);

		for (Itinerary itin : choices)
			results.add(buildResult(itin.path, itin.stats));

		// Only regions "HK" and "TB" get the extra schedule sort.
		if (ServiceCalendar.region.equals("HK") || ServiceCalendar.region.equals("TB"))
			sortResults();

		// Numbers are assigned after the final sort, starting at 1.
		for (int i = 0; i < results.size(); i++)
			results.get(i).number = String.format("%d", i + 1);
	}

	// -------------------------------------------------------------------------

	private void searchPaths() {
		// The buffer is the frontier of recorded hops still to be expanded, polled one at a time.
		RedBlackMap buffer = new RedBlackMap(6);

		// If no link leaves secondStop, pending stays empty and the later stages find nothing.
		List<IntPair> fromStation = Timetable.getLinksFromStation(ServiceCalendar.secondStop);
		if (fromStation.size() == 0)
			return;

		// A null state and index -1 mean the first hops have no predecessor, and that -1 is what
		// ends the back walk below.
		SearchState last = null;

		int index = -1;
		boolean end = false;
		while (!end) {
			for (IntPair link : fromStation) {
				// Each link extends its own copy of the expanded state.
				SearchState ss = last == null ? new SearchState() : new SearchState(last);

				// A link whose leg cannot be applied to the state is skipped.
				if (!ss.applyLeg(link))
					continue;

				HopTracker node = nodeAt(link.secondary);

				// The first hop at a node is recorded, queued for expansion, and added to pending
				// if its link reaches firstStop.
				if (node.bestIndex == -1) {
					int added = node.addHop(ss, index);

					buffer.add(new StopRef(ss, added));

					if (ServiceCalendar.firstStop == Timetable.getLinkOfLeg(link).second)
						pending.add(new StopRef(ss, added));
				} else {
					int result = Comparators.compareStates(ss, node.getBestHop().state);
					// When compareStates returns -1, the old best hop's entry leaves the buffer
					// and the new hop is queued in its place; this branch adds nothing to pending.
					if (result == -1) {
						buffer.remove(node.getBestHop());

						int added = node.addHop(ss, index);

						buffer.add(new StopRef(ss, added));
					} else {
						// keep the hop only if its chain does not already pass the link's station
						List<Integer> visited = new ArrayList<>();
						boolean sameEnd;
						// The walk follows predecessors through nextState. sameEnd is true if an
						// end station repeats or the link's second station is already an end, and
						// false once the root (index -1) is reached.
						int targetEnd = Timetable.getLinkOfLeg(link).second;
						StopRef chain = new StopRef(ss, index);
						while (true) {
							int end1 = Timetable.getLinkOfLeg(chain.state.lastLeg).third;
							if (!visited.contains(end1))
								visited.add(end1);
							else {
								sameEnd = true;
								break;
							}

							if (targetEnd == Timetable.getLinkOfLeg(chain.state.lastLeg).third) {
								sameEnd = true;
								break;
							}

							if (chain.index == -1) {
								sameEnd = false;
								break;
							}

							chain = nextState(chain);
						}

						if (!sameEnd) {
							// Such a hop is recorded but not queued for expansion; it can only
							// join pending.
							int added = node.addHop(ss, index);

							if (ServiceCalendar.firstStop == Timetable.getLinkOfLeg(link).second)
								pending.add(new StopRef(ss, added));
						}
					}
				}
			}

			// This picks the next hop to expand; hops whose link reaches firstStop go to pending
			// instead, and the search ends if doing so empties the buffer.
			while (true) {
				if (buffer.size != 0) {
					StopRef info = (StopRef) buffer.poll();
					last = info.state;
					index = info.index;

					// hops reaching the destination go to the pending set
					while (ServiceCalendar.firstStop == Timetable.getLinkOfLeg(last.lastLeg).second) {
						pending.add(new StopRef(last, index));

						if (buffer.size == 0) {
							end = true;
							break;
						}

						info = (StopRef) buffer.poll();
						last = info.state;
						index = info.index;
					}

					if (!end) {
						// The next round tries the transfer links into the expanded hop's station;
						// if there are none, the loop polls another hop.
						fromStation = Timetable.getTransferLinksTo(last.lastLeg.secondary);
						if (fromStation.size() == 0)
							continue;
					}
				} else
					end = true;

				if (end)
					return;

				// This returns to the outer loop so the new fromStation list is applied.
				break;
			}
		}
	}

	// -------------------------------------------------------------------------

	private void sortChoices(List<Itinerary> choices) {
		// This is an exchange sort: any later item that compareTimeKeys ranks ahead (result 1) is
		// swapped into position i.
		for (int i = 0; i < choices.size(); i++) {
			Itinerary minItem = choices.get(i);
			for (int j = i + 1; j < choices.size(); j++) {
				Itinerary itemNew = choices.get(j);
				int cmp = Comparators.compareTimeKeys(minItem.stats, itemNew.stats);
				if (cmp == 1) {
					choices.set(i, itemNew);
					choices.set(j, minItem);
					minItem = itemNew;
				}
			}
		}
	}

	private void sortResults() {
		// Variant 1 sorts with compareSchedules and variant 2 with compareSchedulesAlt; any other
		// variant leaves the order as it is.
		if (ServiceCalendar.variant == 1) {

			for (int i = 0; i < results.size(); i++) {
				ItineraryResult minItem = results.get(i);
				for (int j = i + 1; j < results.size(); j++) {
					ItineraryResult itemNew = results.get(j);
					int cmp = Comparators.compareSchedules(minItem, itemNew);
					if (cmp == 1) {
						results.set(i, itemNew);
						results.set(j, minItem);
						minItem = itemNew;
					}
				}
			}

		} else if (ServiceCalendar.variant == 2) {

			for (int i = 0; i < results.size(); i++) {
				ItineraryResult minItem = results.get(i);
				for (int j = i + 1; j < results.size(); j++) {
					ItineraryResult itemNew = results.get(j);
					int cmp = Comparators.compareSchedulesAlt(minItem, itemNew);
					if (cmp == 1) {
						results.set(i, itemNew);
						results.set(j, minItem);
						minItem = itemNew;
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	private IndexList toRoute(List<IntPair> add) {
		// The first pair's secondary becomes the starting link, and every primary other than -1 is
		// appended as a transfer index.
		IndexList seed = new IndexList();
		seed.current = add.get(0).secondary;
		for (IntPair el : add) {
			int num = el.primary;
			if (num != -1)
				seed.addIndex(num);
		}

		return seed;
	}

	private float lookupFare(String code, String fromStop, String toStop) {
		// Every row listing the code overwrites x, so the last matching row wins, and a flat fare
		// takes precedence over the stop matrix; with no match the result is 0.
		float x = 0;
		for (CsvRow fare : Timetable.fares) {
			if (fare.codes.contains(code)) {
				if (StringUtils.isEmpty(fare.flatFare))
					x = fare.valueAt(fare.labels.indexOf(fromStop), fare.labels.indexOf(toStop));
				else
					x = Float.parseFloat(fare.flatFare);
			}
		}
		return x;
	}

	// -------------------------------------------------------------------------

	// returns -1 if the candidate queue is full of better plans, 1 if a plan was added, else 0
	private int checkPair(RouteSegment one, RouteSegment two, TripPlan[] joined) {
		int h = -1;

		// The joined plan is judged by the sum of both halves' stats before any route is built.
		RouteStats rs = new RouteStats(one.journey.stats);
		rs.addStats(two.journey.stats);

		// When the queue holds 10 plans and the sum does not beat the head, -1 is returned without
		// building a route.
		if (candidates.size() == 10) {
			TripPlan last = (TripPlan) candidates.head();
			if (Comparators.compareTimeKeys(rs, last.hopPath.stats) >= 0) {
				h = -1;
			} else {
				h = 0;
			}

		} else {
			h = 0;
		}

		if (h == 0 && tryRoute(one, two, joined)) {
			if (accept(joined[0])) {
				h = 1;
			}
		}
		return h;
	}

	private boolean tryRoute(RouteSegment one, RouteSegment two, TripPlan[] joined) {
		// The slot is cleared first so the caller sees null after any failure.
		joined[0] = null;

		// routeIds index pathAlts, so both plans must already be in it, which is why expandPairs
		// appends before pairing.
		TripPlan from1 = pathAlts.get(one.routeId);
		TripPlan to1 = pathAlts.get(two.routeId);

		// fromLink is the source link of the first part's transfer at its split position, and
		// toLink is the target link of the second part's first transfer.
		int fromLink = Timetable.getTransferTo(from1.path.getIndex(one.toStop)).second;
		int toLink = Timetable.getTransferTo(to1.path.getIndex(two.fromStop)).first;

		// reject immediate return
		TimeTable fromTable = Timetable.getLink(fromLink);
		TimeTable toTable = Timetable.getLink(toLink);
		if (fromTable.third == toTable.second)
			return false;

		IndexList route = new IndexList();
		// This copies the first part's transfers from fromStop up to, but not including, toStop.
		route.current = from1.path.current;

		for (int i = one.fromStop; i < one.toStop; i++)
			route.indices.add(from1.path.indices.get(i));

		// eighth and ninth bound the inclusive range of transfers leaving fromLink, and -1 marks
		// that there are none.
		int from = fromTable.eighth;
		int to = fromTable.ninth;
		if (from == -1 || to == -1) {
			return false;
		}

		// look for a transfer from the first part's link onto the second part's link
		for (int num = from; num <= to; num++) {
			IndexedNumbers transfer = Timetable.getTransferTo(num);

			if (transfer.first == toLink) {
				// The transfer found here stands in for the first part's own transfer at toStop,
				// which was not copied, and links the two parts.
				route.addIndex(transfer.id);

				// the second part's first transfer is replaced by the one found
				for (int i = two.fromStop + 1; i < two.toStop; i++) {
					route.indices.add(to1.path.indices.get(i));
				}

				joined[0] = makeCandidate(route);

				if (joined[0] != null)
					return true;

				return false;
			}
		}

		return false;
	}

	// -------------------------------------------------------------------------

	private HopTracker nodeAt(int column) {
		return nodes.get(column);
	}

	private String formatPrice(float price) {
		// Zero short-circuits to "0".
		if (price == 0)
			return "0";
		int jin, mao, hi;
		// The price is cut to whole hundredths, and trailing zero digits are dropped: 12.25 gives
		// "12.25", 12.5 gives "12.5", and 7 gives "7".
		jin = (int) (price * 100) / 100;
		mao = (int) (price * 100) % 100 / 10;
		hi = (int) (price * 100) % 10;
		String s;
		if (hi == 0) {
			if (mao == 0)
				s = String.format("%d", jin);
			else
				s = String.format("%d.%d", jin, mao);
		} else
			s = String.format("%d.%d%d", jin, mao, hi);
		return s;
	}

	// -------------------------------------------------------------------------

	private StopRef nextState(StopRef state) {
		// The predecessor hop lives at the node that stationIndex gives for this state's leg,
		// under the hop's stored index.
		int to = stationIndex(state.state.lastLeg);
		int index = state.index;
		return nodeAt(to).getHop(index);
	}

	private IndexedNumbers findRecord(IntPair pair) {
		// Both a null pair and a primary of -1 (a root hop) yield null.
		if (pair == null || pair.primary == -1)
			return null;
		return Timetable.getTransferTo(pair.primary);
	}

	private int stationIndex(IntPair pair) {
		if (pair == null || pair.primary == -1)
			return -1;

		return Timetable.getTransferTo(pair.primary).second;
	}

	private List<Integer> findMultiStops(List<IntPair> pairs) {
		List<Integer> indices = new ArrayList<>();
		// This returns positions in pairs, not indices, for hops that have a transfer record and
		// whose node holds more than one hop.
		for (int i = 0; i < pairs.size(); i++) {
			IntPair pair = pairs.get(i);
			IndexedNumbers record = findRecord(pair);

			if (record == null)
				continue;
			if (nodeAt(pair.secondary).hops.size() > 1)
				indices.add(i);
		}

		return indices;
	}

	private RouteStats findLastBefore(IndexList path, Date limit) {
		// Starting from the result for limit, the method keeps retrying one minute before the best
		// arrival while the departure stays the same, and stops on null or a different departure.
		RouteStats best = findAt(path, limit);
		while (true) {
			if (best != null) {
				// step back one minute while the departure stays the same
				Date one = new Date(best.arrival.getTime() - 60000L);

				RouteStats test = findAt(path, one);
				if (test != null) {
					if (test.departure.equals(best.departure)) {
						best = test;
						continue;
					}
				}
			}

			break;
		}

		return best;
	}

	private List<RouteStats> findRecent(IndexList path, int repeats) {
		// Each later search starts one minute before the previous arrival, and the first null ends
		// the list; a repeats value of 0 or less gives an empty list.
		List<RouteStats> list = new ArrayList<>(repeats);

		Date start = ServiceCalendar.serviceDate;
		for (; repeats > 0; ) {
			RouteStats rs = findLastBefore(path, start);
			if (rs != null) {
				start = new Date(rs.arrival.getTime() - 60000L);
				list.add(rs);
			} else
				break;

			repeats--;
		}
		return list;
	}

	private RouteStats findAt(IndexList indices, Date start) {
		// The global date and variant are changed for the replay and restored after it on both the
		// success and the failure path.
		ServiceCalendar.setServiceDate(start);
		ServiceCalendar.setVariant(1);

		RouteStats stats = new RouteStats();
		boolean ok = stats.initLeg(indices.current);
		for (int num : indices.indices) {
			int to = Timetable.getTransferTo(num).first;

			// Because of the short-circuit, no further legs are extended after the first failure,
			// and any failure makes the result null.
			ok = ok && stats.extendLeg(num, to);
		}

		if (!ok)
			stats = null;

		ServiceCalendar.restoreServiceDate();
		ServiceCalendar.restoreVariant();

		return stats;
	}

	private ItineraryResult buildResult(IndexList indices, RouteStats stats) {
		ItineraryResult result = new ItineraryResult();
		result.departureTime = DateUtils.formatMinute(stats.departure);
		result.arrivalTime = DateUtils.formatMinute(stats.arrival);
		// computeTimes later recomputes duration from the departure and arrival times and
		// overwrites it along with waitTime.
		result.duration = String.format("%d", stats.travelTime + stats.waitTime);
		result.travelTime = String.format("%d", stats.travelTime);
		String.format("%d", stats.waitTime);
		result.distance = String.format("%d", stats.distance);
		result.fare = "";
		result.transfers = String.format("%d", stats.transfers);

		// The route is replayed with the service date set to the arrival time; the date and
		// variant are restored after computeTimes.
		ServiceCalendar.setServiceDate(stats.arrival);
		ServiceCalendar.setVariant(1);

		RouteStats calc = new RouteStats();
		calc.initLeg(indices.current);

		TimeTable last = Timetable.getLink(indices.current);
		IndexedRoute uno = Timetable.getWay(last.first);
		NamedIntList line = Timetable.getLine(uno.lineId);

		// stops counts the stations in the current leg, and mins sums the fourth field of each
		// link in it and is written to the leg's distance.
		int stops = 1;

		// legs are built from the end of the trip backwards and reversed afterwards
		Leg curLeg = new Leg();
		// The first leg built is the one ending at secondStop with the itinerary's arrival time.
		curLeg.toStation = Timetable.getStation(ServiceCalendar.secondStop).label;
		curLeg.arrivalTime = result.arrivalTime;

		int mins = last.fourth;

		for (int i = 0; i < indices.indices.size(); i++) {
			int num = indices.getIndex(i);
			IndexedNumbers channel = Timetable.getTransferTo(num);

			TimeTable next = Timetable.getLink(channel.first);
			IndexedRoute des = Timetable.getWay(next.first);
			NamedIntList line2 = Timetable.getLine(des.lineId);

			if (channel.third == 0) {
				// same vehicle: the station becomes an intermediate stop of the leg
				stops += 1;
				mins += next.fourth;

				curLeg.intermediateCodes.add(Timetable.getStation(last.second).label);
				curLeg.times.add(DateUtils.formatMinute(calc.departure));

				calc.extendLeg(channel.id, next.id);
			} else {
				// change of vehicle: finish the current leg and start a new one
				curLeg.fromStation = Timetable.getStation(last.second).label;
				curLeg.departureTime = DateUtils.formatMinute(calc.departure);

				curLeg.stopCount = String.format("%d", stops);
				curLeg.lineCode = line.name;
				curLeg.routeName = uno.name;
				curLeg.fare = "";
				String.format("%d", channel.third);

				curLeg.distance = String.format("%d", mins);

				result.legs.add(curLeg);

				// diff is the travel time before this transfer, so the new leg's arrival is
				// calc.departure plus the added minutes; for example 30 before and 42 after give
				// 12 minutes.
				int diff = calc.travelTime;

				calc.extendLeg(channel.id, next.id);

				stops = 1;
				mins = next.fourth;

				curLeg = new Leg();
				curLeg.toStation = Timetable.getStation(next.third).label;
				curLeg.arrivalTime = DateUtils.formatMinute(new Date(calc.departure.getTime() + (calc.travelTime - diff) *
						60000));
			}

			// This moves on so the next leg's line and route names come from the link just
			// entered.
			last = next;
			uno = des;
			line = line2;
		}

		// The last leg built starts at firstStop with the itinerary's departure time.
		curLeg.fromStation = Timetable.getStation(ServiceCalendar.firstStop).label;
		curLeg.departureTime = result.departureTime;

		curLeg.stopCount = String.format("%d", stops);
		curLeg.distance = String.format("%d", mins);
		curLeg.lineCode = line.name;
		curLeg.routeName = uno.name;
		curLeg.fare = "";
		String.format("%d", 0);
		curLeg.distance = String.format("%d", mins);

		result.legs.add(curLeg);
		// Reversal puts the legs, and each leg's intermediate stops and times, in travel order
		// from firstStop.
		Collections.reverse(result.legs);

		for (int i = 0; i < result.legs.size(); i++) {
			Collections.reverse(result.legs.get(i).intermediateCodes);
			Collections.reverse(result.legs.get(i).times);
		}

		// Fares are priced only after the legs have their route names and stations and travelTime
		// is set.
		computeTimes(result, stats);

		ServiceCalendar.restoreServiceDate();
		ServiceCalendar.restoreVariant();

		return result;
	}

	// -------------------------------------------------------------------------

	private void initStructures() {
		// Other methods treat this queue as full at 10 plans.
		candidates = new CappedQueue(9, 10);

		cache = new RedBlackMap(16);
	}

	private void prepareChoices() {
		choices = new ArrayList<>();

		// Plans that pass a station twice are dropped here, and the surviving paths replace the
		// traced seeds.
		List<TripPlan> list1 = (List) candidates.peek();

		seeds.clear();

		for (TripPlan itin : list1)
			if (!hasDuplicate(itin.path))
				seeds.add(itin.path);
	}

	private void initPool() {
		pool = new CappedQueue(7, 10);

		seeds = new ArrayList<>(10);
	}

	private void initResults() {
		// The capacity is only a sizing hint; fillResults adds one result per choice.
		results = new ArrayList<>(ServiceCalendar.version);
	}

	private void initNodes() {
		// searchPaths relies on there being a node for every link index.
		pending = new RedBlackMap(6);
		int size = Timetable.links.size();
		nodes = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			nodes.add(new HopTracker());
	}

	private boolean accept(TripPlan pair) {
		// put returns the equivalent stored plan. If that is this same object, the plan is
		// rejected; if it is another plan, that plan leaves the queue before this one is offered.
		TripPlan existing = (TripPlan) cache.put(pair, 15);
		if (existing != null) {
			if (existing == pair) {
				return false;
			}

			// replace the cached equivalent in the queue
			candidates.remove(existing);
		}
		return candidates.offer(pair);
	}

	// true if the route passes a station twice
	private boolean hasDuplicate(IndexList path) {
		List<Integer> stops = new ArrayList<>();
		// Both ends of the starting link seed the list, then each following link adds its second
		// station; for example A and B, then C, then B again returns true.
		TimeTable link = Timetable.getLink(path.current);
		stops.add(link.third);
		stops.add(link.second);

		for (Integer num : path.indices) {
			link = Timetable.getLink(Timetable.getTransferTo(num).first);

			if (stops.contains(link.second)) {
				return true;
			}
			stops.add(link.second);
		}

		return false;
	}

	private boolean sameNode(int one, int two) {
		// Two transfers match when their ids are equal or their target links lie on the same line.
		if (one == two)
			return true;

		IndexedNumbers trans1 = Timetable.getTransferTo(one);
		IndexedNumbers trans2 = Timetable.getTransferTo(two);

		return sameGroup(trans1.first, trans2.first);
	}

	private boolean sameGroup(int one, int two) {
		// Two links match when their indices are equal or their ways share a lineId.
		if (one == two)
			return true;

		TimeTable link1 = Timetable.getLink(one);
		TimeTable link2 = Timetable.getLink(two);

		IndexedRoute rt1 = Timetable.getWay(link1.first);
		IndexedRoute rt2 = Timetable.getWay(link2.first);

		return rt1.lineId == rt2.lineId;
	}

	// true if both itineraries use the same lines in the same order
	private boolean sameLines(Itinerary less, Itinerary more) {
		IndexList path1 = less.path;
		IndexList path2 = more.path;

		// The first links are compared by line, then the transfer counts, then each transfer
		// pairwise.
		if (!sameGroup(path1.current, path2.current) || path1.indices.size() != path2.indices.size())
			return false;

		for (int i = 0; i < path1.indices.size(); i++)
			if (!sameNode(path1.getIndex(i), path2.getIndex(i)))
				return false;

		return true;
	}

	private boolean pruneLinks(List<IntPair> path, List<IntPair> croute, RedBlackMap trymarker) {
		// updated turns true only when some pair is newly added to trymarker, so once every
		// eligible hop is banned the caller stops retrying.
		boolean updated = false;

		// ban only hops at nodes with alternatives, or every hop if there are none
		List<Integer> indices = findMultiStops(croute);
		if (indices.size() == 0) {
			for (int i = 0; i < path.size(); i++) {
				IntPair node = path.get(i);

				if (trymarker.add(node)) {
					nodeAt(node.primary).markVisited(node.secondary);
					updated = true;
				}
			}
		} else {
			for (int i = 0; i < indices.size(); i++) {
				// The positions come from croute but are applied to path, and the two lists have
				// the same length and order.
				IntPair node = path.get(indices.get(i));
				if (trymarker.add(node)) {
					nodeAt(node.primary).markVisited(node.secondary);
					updated = true;
				}
			}
		}

		return updated;
	}

	private SegmentTable groupSegments(int gap, List<TripPlan> store) {
		// Each plan is cut at every flagged station into a left segment and a right segment keyed
		// by that station; routeId is gap + i, counting skipped plans too, so ids match positions
		// in pathAlts.
		SegmentTable groups = new SegmentTable();
		for (int i = 0; i < store.size(); i++) {
			TripPlan trip = store.get(i);

			if (trip.path.indices.size() == 0)
				continue;

			TripPlan alt = new TripPlan(trip);

			// left starts empty, right starts with the whole plan
			RouteStats lt = new RouteStats();
			RouteStats rt = new RouteStats(alt.hopPath.stats);

			List<IntPair> from = new ArrayList<>();
			List<IntPair> to = new ArrayList<>();
			to.addAll(alt.hopPath.hops);

			lt.initLeg(alt.path.current);

			// The right half's wait excludes the wait that initLeg gives the left half.
			rt.waitTime -= lt.waitTime;

			int num = 0;

			TimeTable last = Timetable.getLink(alt.path.current);
			from.add(new IntPair(last.first, last.third));
			for (Integer idx : alt.path.indices) {
				int num2 = idx.intValue();

				// The right stats drop the link being passed, and the hop list loses its first hop
				// but always keeps at least one.
				rt.retractLeg(last.id, num2);
				if (to.size() > 1)
					to.remove(0);

				IndexedLabel elem = Timetable.getStation(last.second);

				// split the plan at stations flagged as transfer points
				if (elem.low == 1 || elem.high == 1) {
					RouteSegment rs1 = new RouteSegment(gap + i, 0, num, last.second, from, lt);
					RouteSegment rs2 = new RouteSegment(gap + i, num, alt.path.indices.size(), last.second, to, rt);

					groups.put(last.second, rs1, rs2);
				}

				num += 1;

				IndexedNumbers numbers = Timetable.getTransferTo(num2);
				// This advances to the transfer's target link and extends the left stats over it.
				last = Timetable.getLink(numbers.first);

				lt.extendLeg(num2, numbers.first);

				from.add(new IntPair(last.first, last.third));
			}
		}
		return groups;
	}

	// true if the candidate queue is full and its last plan is not worse than the segment
	private boolean isFull(RouteSegment in) {
		// This applies the same test as checkPair, but to one segment's own stats rather than to a
		// joined pair.
		if (candidates.size() == 10) {
			TripPlan last = (TripPlan) candidates.head();

			return Comparators.compareTimeKeys(in.journey.stats, last.hopPath.stats) >= 0;
		} else
			return false;
	}

	public List<ItineraryResult> getResults() {
		// The order matters, because each stage reads fields filled by the stages before it and
		// each init method replaces the fields used by the stage after it.
		initNodes();
		searchPaths();
		initPool();
		generateLinks();
		initStructures();
		buildCandidates();
		prepareChoices();
		selectChoices();
		initResults();
		fillResults();
		return results;
	}

}
