/*
 * Keeps one process-wide, static copy of a transit network read from CSV files under two root
 * folders, and answers timetable queries against it. init clears every cache, records the city,
 * language and roots, then loads cities, the language map, the core network, fares and calendars
 * in that order. Way stop times, rail paths and station info are loaded by separate calls
 * (buildWayStops, loadPaths, loadInfos). Stations, lines, ways, links and both transfer lists are
 * looked up by list position, and the loaders build entry i from line i so the two always agree.
 * findDepartureAfter and findDepartureBefore move a date, passed in a one-element array, to the
 * next or previous scheduled stop on a link's way, using a clock that runs past 1440 minutes until
 * 02:00.
 */
package app.planner;

import app.collect.csv.CsvRow;
import app.geo.CodedEntry;
import app.geo.Coordinate;
import app.planner.info.StationInfo;
import app.records.IndexedLabel;
import app.records.IndexedNumbers;
import app.records.IndexedRoute;
import app.records.NamedIntList;
import app.records.StringQuad;
import app.records.TimeTable;
import app.records.WideRecord;
import app.planner.schedule.Schedule;
import app.planner.schedule.Span;
import app.planner.schedule.WaySchedule;
import app.planner.schedule.WayTrain;
import app.util.AppContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static app.util.DateUtils.addMinutes;
import static app.util.DateUtils.minutesBetween;
import static app.util.AppContext.readTextFile;
import static app.util.FileUtils.exists;
import static app.util.FileUtils.joinPath;
import static app.util.StringUtils.isBlank;
import static app.util.StringUtils.same;
import static app.util.StringUtils.split;
import static app.util.StringUtils.splitLines;
import static java.util.Arrays.asList;

public class Timetable
{
	/**
	 * Code matched against StopRecord.code by loadCities to pick the current city.
	 */
	public static String cityName = "";
	/**
	 * Looked up in the LangCD row of the language map and in languages by findLanguage.
	 */
	public static String languageCode = "";
	/**
	 * Root for the shared mm*.csv files read through readCsvLinesFromRoot.
	 */
	public static String csvRoot = "";
	/**
	 * Root for every per-city file read through readCsvLines, including the per-way stop files.
	 */
	public static String dataRoot = "";

	public static List<StopRecord> cities = new ArrayList<StopRecord>();
	/**
	 * Set by loadCities from cityName; stays null when no city code matches.
	 */
	public static StopRecord city = null;

	public static List<String> langCodes = new ArrayList<String>();
	public static List<String> langNames = new ArrayList<String>();
	/**
	 * These three maps are keyed by the first item of each mmlang.csv row and hold the
	 * chosen-language, first and second value columns.
	 */
	public static HashMap<String, String> localizedNames = new HashMap<String, String>();
	public static HashMap<String, String> defaultNames = new HashMap<String, String>();
	public static HashMap<String, String> alternateNames = new HashMap<String, String>();

	public static List<StringQuad> languages = new ArrayList<StringQuad>();
	public static List<WideRecord> unoCodes = new ArrayList<WideRecord>();
	/**
	 * Positional lists: entry i was built from file line i, so getStation, getLine, getWay,
	 * getLink and the transfer getters index them directly.
	 */
	public static List<IndexedLabel> stations = new ArrayList<IndexedLabel>();
	public static List<NamedIntList> lines = new ArrayList<NamedIntList>();
	public static List<IndexedRoute> ways = new ArrayList<IndexedRoute>();
	public static List<TimeTable> links = new ArrayList<TimeTable>();
	public static List<IndexedNumbers> transferFrom = new ArrayList<IndexedNumbers>();
	public static List<IndexedNumbers> transferTo = new ArrayList<IndexedNumbers>();

	/**
	 * Set by loadData; pickLocalized and getStationInfo dereference it, so they need loadData to
	 * have run and found languageCode.
	 */
	public static StringQuad language = null;
	public static List<CsvRow> fares = new ArrayList<CsvRow>();

	public static List<String> workdays = new ArrayList<String>();
	public static List<String> beforeHolidays = new ArrayList<String>();
	public static List<String> holidays = new ArrayList<String>();
	public static List<Schedule> schedules = new ArrayList<Schedule>();
	public static List<WaySchedule> waySchedules = new ArrayList<WaySchedule>();
	public static List<WayTrain> wayTrains = new ArrayList<WayTrain>();

	/**
	 * Each entry gives an inclusive start..end index range into pathPoints.
	 */
	public static List<CodedEntry> railPaths = new ArrayList<CodedEntry>();
	public static List<Coordinate> pathPoints = new ArrayList<Coordinate>();

	public static List<StationInfo> infoCn = new ArrayList<StationInfo>();
	public static List<StationInfo> infoTw = new ArrayList<StationInfo>();
	public static List<StationInfo> infoEn = new ArrayList<StationInfo>();

	/**
	 * The query is upper-cased before matching against station labels; a blank name returns null
	 * without scanning, and the first match wins.
	 */
	public static IndexedLabel findStationByName(String name)
	{
		if (!isBlank(name))
		{
			String name2 = name.toUpperCase();

			for (IndexedLabel station: stations)
			{
				if (same(name2, station.label))
				{
					return station;
				}
			}
		}

		return null;
	}

	/**
	 * The station label doubles as the code for findUnoByCode, so a station with no matching entry
	 * yields null.
	 */
	public static WideRecord getUnoForStation(int station)
	{
		return findUnoByCode(getStation(station).label);
	}

	/**
	 * details is filled by buildWayStops, so this needs that call first.
	 */
	public static Span getWayStop(int wayId, int stopId)
	{
		return getWayStops(wayId).get(stopId);
	}

	/**
	 * secondList, indexed by schedule category, holds the index of the last stop in the way's
	 * details for that category; -1 means no service and gives null.
	 */
	private static Span getLastStop(TimeTable link, int scheduleId)
	{
		int index = link.secondList.get(scheduleId);
		return index != -1 ? getWay(link.first).details.get(index) : null;
	}

	/**
	 * Returns the last stop's endTime, or -1 when the category has no service.
	 */
	private static int getLastStopTime(TimeTable link, int scheduleId)
	{
		Span lastStop = getLastStop(link, scheduleId);
		return lastStop != null ? lastStop.endTime : -1;
	}

	public static List<Span> getWayStops(int wayId)
	{
		return getWay(wayId).details;
	}

	/**
	 * firstList mirrors secondList for the first stop of the category.
	 */
	private static Span getFirstStop(TimeTable link, int scheduleId)
	{
		int index = link.firstList.get(scheduleId);
		return index != -1 ? getWay(link.first).details.get(index) : null;
	}

	/**
	 * Returns the first stop's startTime, or -1 when the category has no service.
	 */
	private static int getFirstStopTime(TimeTable link, int scheduleId)
	{
		Span firstStop = getFirstStop(link, scheduleId);
		return firstStop != null ? firstStop.startTime : -1;
	}

	public static IndexedNumbers getTransferFrom(int transferIndex)
	{
		return transferFrom.get(transferIndex);
	}

	public static IndexedNumbers getTransferTo(int transferIndex)
	{
		return transferTo.get(transferIndex);
	}

	public static IndexedRoute getWay(int wayId)
	{
		return ways.get(wayId);
	}

	private static void loadBeforeHolidays()
	{
		// Each loader works only on an empty list, so repeat calls do nothing until the matching
		// clear method runs; a missing file leaves the list empty and it is read again next time.
		if (beforeHolidays.isEmpty())
		{
			String[] strings = readCsvLines("beforeholiday.csv");
			beforeHolidays.addAll(asList(strings));
		}
	}

	public static void loadFares()
	{
		if (fares.isEmpty())
		{
			String[] strings = readCsvLines("fare.csv");

			for (String str: strings)
			{
				fares.add(new CsvRow(str));
			}
		}
	}

	private static void loadHolidays()
	{
		if (holidays.isEmpty())
		{
			String[] strings = readCsvLines("holiday.csv");
			holidays.addAll(asList(strings));
		}
	}

	/**
	 * init does not call this; until it runs, getStationInfo finds no matches and works from blank
	 * StationInfo objects.
	 */
	public static void loadInfos()
	{
		loadInfoCn();
		loadInfoTw();
		loadInfoEn();
	}

	private static void loadInfoCn()
	{
		if (infoCn.isEmpty())
		{
			String[] strings = readCsvLines("info_cn.csv");

			for (String str: strings)
			{
				infoCn.add(new StationInfo(str));
			}
		}
	}

	private static void loadInfoEn()
	{
		if (infoEn.isEmpty())
		{
			String[] strings = readCsvLines("info_en.csv");

			for (String str: strings)
			{
				infoEn.add(new StationInfo(str));
			}
		}
	}

	private static void loadInfoTw()
	{
		if (infoTw.isEmpty())
		{
			String[] strings = readCsvLines("info_tw.csv");

			for (String str: strings)
			{
				infoTw.add(new StationInfo(str));
			}
		}
	}

	private static void loadLanguages()
	{
		if (languages.isEmpty())
		{
			String[] strings = readCsvLines("lang.csv");

			for (String str: strings)
			{
				languages.add(new StringQuad(str));
			}
		}
	}

	private static void loadLines()
	{
		if (lines.isEmpty())
		{
			String[] strings = readCsvLines("line.csv");
			final int count = strings.length;
			// The list is replaced, not appended to, so code must read the static field again
			// rather than keep the old reference.
			lines = new ArrayList<NamedIntList>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				// Passing i keeps each line's index equal to its position, which getLine relies
				// on.
				lines.add(new NamedIntList(i, str));
			}
		}
	}

	private static void loadLinks()
	{
		if (links.isEmpty())
		{
			String[] strings = readCsvLines("link.csv");
			final int count = strings.length;
			links = new ArrayList<TimeTable>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				links.add(new TimeTable(i, str));
			}
		}
	}

	public static void loadCities()
	{
		if (cities.isEmpty())
		{
			// Blank lines are skipped; the rest each become one StopRecord.
			for (String str: readCsvLinesFromRoot("mmcity.csv"))
			{
				if (!isBlank(str))
				{
					cities.add(new StopRecord(str));
				}
			}

			// Needs cityName set first, which init does before calling this.
			city = findCityByName(cityName);
		}
	}

	/**
	 * Each non-blank mmlang.csv row is split on "<,>" and its first item is the key. The LangCD
	 * row fills langCodes and sets index to the column of languageCode; one is added because item
	 * 0 is the key. For a row "LangCD<,>a<,>b" with languageCode "b", langCodes becomes [a, b] and
	 * index 2. Rows read before LangCD, or any row when the code is absent, use index 0 and store
	 * the key itself. Every row needs at least three items and enough columns for index.
	 */
	public static void loadLanguageMap()
	{
		if (langCodes.isEmpty())
		{
			String[] strings = readCsvLinesFromRoot("mmlang.csv");
			int index = 0;

			for (String str: strings)
			{
				if (!isBlank(str))
				{
					String[] items = split(str, "<,>");
					String key = items[0];

					if (same(key, "LangCD"))
					{
						langCodes.addAll(asList(items).subList(1, items.length));
						index = langCodes.indexOf(languageCode) + 1;
					}
					else if (same(key, "LangName"))
					{
						langNames.addAll(asList(items).subList(1, items.length));
					}

					localizedNames.put(key, items[index]);
					defaultNames.put(key, items[1]);
					alternateNames.put(key, items[2]);
				}
			}
		}
	}

	public static void loadData()
	{
		// languages must load before findLanguage at the end; the other loads do not read each
		// other here.
		loadLanguages();
		loadUnos();
		loadStations();
		loadLines();
		loadWays();
		loadLinks();
		loadTransferFrom();
		loadTransferTo();

		language = findLanguage(languageCode);
	}

	/**
	 * Not called by init; findPathPoints returns nothing until this has run.
	 */
	public static void loadPaths()
	{
		loadPathRails();
		loadPathPoints();
	}

	private static void loadPathPoints()
	{
		if (pathPoints.isEmpty())
		{
			String[] lines = readCsvLines("path_latlng.csv");

			for (String line: lines)
			{
				pathPoints.add(new Coordinate(line));
			}
		}
	}

	private static void loadPathRails()
	{
		if (railPaths.isEmpty())
		{
			String[] lines = readCsvLines("path_rail.csv");

			for (String line: lines)
			{
				railPaths.add(new CodedEntry(line));
			}
		}
	}

	/**
	 * Picks links whose third field equals the station; -1 as the first value of each pair means
	 * no transfer, which findDepartureAfter treats as no extra minutes.
	 */
	public static List<IntPair> getLinksFromStation(int fromStation)
	{
		List<IntPair> result = new ArrayList<IntPair>();

		for (TimeTable link: links)
		{
			if (link.third == fromStation)
			{
				result.add(new IntPair(-1, link.id));
			}
		}

		return result;
	}

	private static void loadSchedules()
	{
		if (schedules.isEmpty())
		{
			String[] strings = readCsvLines("schedule.csv");

			for (String str: strings)
			{
				schedules.add(new Schedule(str));
			}
		}
	}

	/**
	 * Finds the stop on a link's way that departs at or after date[0], moves date[0] forward to
	 * that stop and returns it, or null. A real transfer (third field nonzero) first adds its
	 * fifth field in minutes. The category of the day picks a stop range from firstList and
	 * secondList; before the range the first stop is used, inside it a binary search runs, and
	 * after it the next day's first stop is used. Ways whose wait is zero and have no range get a
	 * Span from link.fifth alone, with date[0] unchanged.
	 */
	public static Span findDepartureAfter(int transferFrom, int linkId, Date[] date)
	{
		TimeTable link = getLink(linkId);

		if (transferFrom != -1)
		{
			IndexedNumbers transfer = getTransferFrom(transferFrom);

			if (transfer.third != 0)
			{
				date[0] = addMinutes(date[0], transfer.fifth);
			}
		}

		// Gives up once the date is more than a day from ServiceCalendar.serviceDate; the same
		// check runs after moving the date.
		if (minutesBetween(date[0], ServiceCalendar.serviceDate) > 1440)
		{
			return null;
		}

		// Minutes into the day, measured from ServiceCalendar.epoch and reduced modulo 1440.
		int totalMinutes = minutesBetween(date[0], ServiceCalendar.epoch) % 1440;

		// times before 2:00 count as the end of the previous service day
		if (totalMinutes < 120)
		{
			// For example 01:30 gives 90, which becomes 1530 and so compares after a last train
			// listed at 1500.
			totalMinutes = totalMinutes + 1440;
		}

		int categoryId = ServiceCalendar.categorize(date[0]);
		int startStop = link.firstList.get(categoryId);
		int endStop = link.secondList.get(categoryId);
		IndexedRoute way = getWay(link.first);

		if (startStop == -1 || endStop == -1)
		{
			// The synthetic Span has id -1 and runs from now until now plus link.fifth.
			if (way.wait == 0)
			{
				return new Span(-1, linkId, totalMinutes, link.fifth + totalMinutes);
			}

			return null;
		}
		else
		{
			Span nextStop;

			if (totalMinutes < way.details.get(startStop).startTime)
			{
				nextStop = way.details.get(startStop);
				// Moves the date forward by the wait, e.g. 330 minutes now and first start 360
				// adds 30.
				date[0] = addMinutes(date[0], nextStop.startTime - totalMinutes);
			}
			else if (totalMinutes <= way.details.get(endStop).startTime)
			{
				nextStop = searchStopForArrival(totalMinutes, startStop, endStop, way);
				date[0] = addMinutes(date[0], nextStop.startTime - totalMinutes);
			}
			else
			{
				// Past the last stop of today the search moves to tomorrow's category, e.g. at
				// 1400 with a first start of 330 the date moves on 330 + 1440 - 1400 = 370
				// minutes.
				int nextDayCategoryId = ServiceCalendar.categorize(addMinutes(date[0], 1440));
				startStop = link.firstList.get(nextDayCategoryId);

				if (startStop == -1)
				{
					return null;
				}

				nextStop = way.details.get(startStop);
				date[0] = addMinutes(date[0], nextStop.startTime + 1440 - totalMinutes);
			}

			if (minutesBetween(date[0], ServiceCalendar.serviceDate) > 1440)
			{
				return null;
			}

			return nextStop;
		}
	}

	private static void loadStations()
	{
		if (stations.isEmpty())
		{
			String[] strings = readCsvLines("station.csv");
			final int count = strings.length;
			stations = new ArrayList<IndexedLabel>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				stations.add(new IndexedLabel(i, str));
			}
		}
	}

	/**
	 * Mirror of findDepartureAfter going backward: subtracts a real transfer's minutes, then
	 * matches stop end times and moves date[0] back to the chosen stop's endTime. After the last
	 * end time the last stop is used, inside the range a binary search runs, and before the first
	 * end time the previous day's category supplies the last stop. The same one-day bound around
	 * ServiceCalendar.serviceDate applies before and after the move.
	 */
	public static Span findDepartureBefore(int transferTo, int linkId, Date[] date)
	{
		TimeTable link = getLink(linkId);

		if (transferTo != -1)
		{
			IndexedNumbers transfer = getTransferTo(transferTo);

			if (transfer.third != 0)
			{
				date[0] = addMinutes(date[0], -transfer.fifth);
			}
		}

		if (minutesBetween(ServiceCalendar.serviceDate, date[0]) > 1440)
		{
			return null;
		}

		int totalMinutes = minutesBetween(date[0], ServiceCalendar.epoch) % 1440;

		// times before 2:00 count as the end of the previous service day
		if (totalMinutes < 120)
		{
			totalMinutes = totalMinutes + 1440;
		}

		int categoryId = ServiceCalendar.categorize(date[0]);
		int startStop = link.firstList.get(categoryId);
		int endStop = link.secondList.get(categoryId);
		IndexedRoute way = getWay(link.first);

		if (startStop == -1 || endStop == -1)
		{
			if (way.wait == 0)
			{
				// The synthetic Span ends now and starts link.fifth minutes earlier.
				return new Span(-1, linkId, totalMinutes - link.fifth, totalMinutes);
			}

			return null;
		}
		else
		{
			Span previousStop;

			if (totalMinutes >= way.details.get(endStop).endTime)
			{
				previousStop = way.details.get(endStop);
				date[0] = addMinutes(date[0], previousStop.endTime - totalMinutes);
			}
			else if (totalMinutes >= way.details.get(startStop).endTime)
			{
				previousStop = searchStopForDeparture(totalMinutes, startStop, endStop, way);
				date[0] = addMinutes(date[0], previousStop.endTime - totalMinutes);
			}
			else
			{
				// Before the first end time of today the previous day's last stop is used, e.g. at
				// 360 with a last end of 1500 the date moves by 1500 - 1440 - 360 = -300 minutes.
				int previousDayCategoryId = ServiceCalendar.categorize(addMinutes(date[0], -1440));
				endStop = link.secondList.get(previousDayCategoryId);

				if (endStop == -1)
				{
					return null;
				}

				previousStop = way.details.get(endStop);
				date[0] = addMinutes(date[0], previousStop.endTime - 1440 - totalMinutes);
			}

			if (minutesBetween(ServiceCalendar.serviceDate, date[0]) > 1440)
			{
				return null;
			}

			return previousStop;
		}
	}

	/**
	 * Needs ways loaded, since each way copies labels and count from the WaySchedule with the same
	 * name; a way with no schedule gets count 0, which makes buildWayStops skip it.
	 */
	public static void loadCalendars()
	{
		loadWorkdays();
		loadBeforeHolidays();
		loadHolidays();
		loadSchedules();
		loadWaySchedules();
		loadWayTrains();

		for (IndexedRoute way : ways)
		{
			WaySchedule waySchedule = Timetable.findWaySchedule(way.name);

			int count = 0;

			if (waySchedule == null)
			{
				count = 0;
			}
			else
			{
				way.labels = waySchedule.labels;
				count = waySchedule.count;
			}

			way.count = count;
		}
	}

	/**
	 * Returns the second value column stored for the key, or null for an unknown key.
	 */
	public static String getAlternateName(String key)
	{
		return alternateNames.get(key);
	}

	/**
	 * Not called by init, and needs loadCalendars for each way's count. Ways with count 0 or with
	 * details already filled are skipped, so it can run again safely after clearWayStops. The file
	 * named after the way is read as count rows, and each row becomes one Span.
	 */
	public static void buildWayStops()
	{
		for (IndexedRoute way : ways)
		{
			if (way.count == 0)
			{
				continue;
			}

			if (way.details != null && way.details.size() > 0)
			{
				continue;
			}

			way.details = new ArrayList<Span>(way.count);
			int[][] numbers = readStopTimes(way.name + ".csv", way.count);

			for (int i = 0; i < way.count; i++)
			{
				way.details.add(new Span(way.id, numbers[i]));
			}
		}
	}

	/**
	 * Matches the code field, not a display name; returns null when nothing matches.
	 */
	public static StopRecord findCityByName(String code)
	{
		for (StopRecord item : cities)
		{
			if (same(code, item.code))
			{
				return item;
			}
		}

		return null;
	}

	private static void loadTransferFrom()
	{
		if (transferFrom.isEmpty())
		{
			String[] strings = readCsvLines("transferfrom.csv");
			final int count = strings.length;
			transferFrom = new ArrayList<IndexedNumbers>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				transferFrom.add(new IndexedNumbers(i, str));
			}
		}
	}

	/**
	 * The link's sixth and seventh fields give an inclusive index range into transferFrom, and -1
	 * in either means none. Each transfer's second field names the onward link; onward links whose
	 * third field equals this link's second are left out. For sixth 4 and seventh 6, transfers 4,
	 * 5 and 6 are checked, giving pairs of transfer id and link id.
	 */
	public static List<IntPair> getTransferLinksFrom(int linkId)
	{
		List<IntPair> result = new ArrayList<IntPair>();
		TimeTable link = getLink(linkId);
		int next = link.sixth;

		if (next == -1 || link.seventh == -1)
		{
			return result;
		}

		while (true)
		{
			if (next > link.seventh)
			{
				break;
			}

			IndexedNumbers transfer = getTransferFrom(next);

			TimeTable transferLink = getLink(transfer.second);

			if (link.second != transferLink.third)
			{
				result.add(new IntPair(transfer.id, transferLink.id));
			}

			next = next + 1;
		}

		return result;
	}

	private static void loadTransferTo()
	{
		if (transferTo.isEmpty())
		{
			String[] strings = readCsvLines("transferto.csv");
			final int count = strings.length;
			transferTo = new ArrayList<IndexedNumbers>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				transferTo.add(new IndexedNumbers(i, str));
			}
		}
	}

	/**
	 * The link's eighth and ninth fields give an inclusive index range into transferTo; each
	 * transfer's first field names the feeding link, and feeding links whose second field equals
	 * this link's third are left out.
	 */
	public static List<IntPair> getTransferLinksTo(int linkId)
	{
		List<IntPair> result = new ArrayList<IntPair>();
		TimeTable link = getLink(linkId);
		int next = link.eighth;

		if (next == -1 || link.ninth == -1)
		{
			return result;
		}

		while (true)
		{
			if (next > link.ninth)
			{
				break;
			}

			IndexedNumbers transfer = getTransferTo(next);

			TimeTable transferLink = getLink(transfer.first);

			if (link.third != transferLink.second)
			{
				result.add(new IntPair(transfer.id, transferLink.id));
			}

			next = next + 1;
		}

		return result;
	}

	private static void loadUnos()
	{
		if (unoCodes.isEmpty())
		{
			String[] strings = readCsvLines("uno.csv");
			for (String str: strings)
			{
				unoCodes.add(new WideRecord(str));
			}
		}
	}

	// binary search over start times; falls back to the later stop when there is no exact match
	private static Span searchStopForArrival(int totalMinutes, int startStop, int endStop, IndexedRoute way)
	{
		// Callers pass a range where startStop starts before totalMinutes and endStop starts at or
		// after it, with start times ascending between them.
		if (startStop == endStop)
		{
			return way.details.get(startStop);
		}

		int middleStop = (startStop + endStop) / 2;

		while (true)
		{
			int startTime = way.details.get(middleStop).startTime;

			if (totalMinutes > startTime)
			{
				startStop = middleStop;
			}
			else
			{
				if (totalMinutes >= startTime)
				{
					break;
				}

				endStop = middleStop;
			}

			middleStop = (startStop + endStop) / 2;

			// With start times 300, 320 and 340 and totalMinutes 330, the range narrows to stops 1
			// and 2, 330 is not 320, and stop 2 at 340 is returned.
			if (endStop - startStop <= 1)
			{
				return totalMinutes == way.details.get(middleStop).startTime
						? way.details.get(middleStop)
						: way.details.get(endStop);
			}
		}

		return way.details.get(middleStop);
	}

	// binary search over end times; falls back to the earlier stop when there is no exact match
	private static Span searchStopForDeparture(int totalMinutes, int startStop, int endStop, IndexedRoute way)
	{
		// Callers pass a range where startStop ends at or before totalMinutes and endStop ends
		// after it, with end times ascending between them.
		if (startStop == endStop)
		{
			return way.details.get(startStop);
		}

		int middleStop = (startStop + endStop) / 2;

		while (true)
		{
			int endTime = way.details.get(middleStop).endTime;

			if (totalMinutes > endTime)
			{
				startStop = middleStop;
			}
			else
			{
				if (totalMinutes >= endTime)
				{
					break;
				}

				endStop = middleStop;
			}

			middleStop = (startStop + endStop) / 2;

			// With end times 400, 430 and 460 and totalMinutes 445, the range narrows to stops 1
			// and 2 and stop 1 ending at 430 is returned.
			if (endStop - startStop <= 1)
			{
				return totalMinutes == way.details.get(middleStop).endTime
						? way.details.get(middleStop)
						: way.details.get(startStop);
			}
		}

		return way.details.get(middleStop);
	}

	private static void loadWays()
	{
		if (ways.isEmpty())
		{
			String[] strings = readCsvLines("way.csv");
			final int count = strings.length;
			ways = new ArrayList<IndexedRoute>(count);

			for (int i = 0; i < count; i++)
			{
				String str = strings[i];
				ways.add(new IndexedRoute(i, str));
			}
		}
	}

	public static List<IntPair> getLinksToStation(int toStation)
	{
		List<IntPair> result = new ArrayList<IntPair>();

		for (TimeTable link: links)
		{
			if (link.second == toStation)
			{
				result.add(new IntPair(-1, link.id));
			}
		}

		return result;
	}

	private static void loadWaySchedules()
	{
		if (waySchedules.isEmpty())
		{
			String[] strings = readCsvLines("wayschedule.csv");

			for (String str: strings)
			{
				waySchedules.add(new WaySchedule(str));
			}
		}
	}

	/**
	 * Takes the smallest getMinLegTime over links whose second field equals the station, skipping
	 * links with no service in the date's category; -1 when none qualifies.
	 */
	public static int getMinTravelTime(int station, String date)
	{
		int categoryId = ServiceCalendar.categoryOf(date);
		int minTime = -1;

		for (TimeTable link: links)
		{
			if (link.second != station)
			{
				continue;
			}

			int minLegTime = getMinLegTime(link, categoryId);

			if (minLegTime == -1)
			{
				continue;
			}

			if (minTime != -1 && minTime <= minLegTime)
			{
				continue;
			}

			minTime = minLegTime;
		}

		return minTime;
	}

	private static void loadWayTrains()
	{
		if (wayTrains.isEmpty())
		{
			String[] strings = readCsvLines("waytrain.csv");

			for (String str: strings)
			{
				wayTrains.add(new WayTrain(str));
			}
		}
	}

	/**
	 * For a way with a nonzero wait this is the first stop time of the link itself. For a
	 * zero-wait way it is the earliest onward first stop time less the transfer minutes and this
	 * link's minutes, e.g. 360 - 3 - 7 = 350, over onward links that run in the category. Returns
	 * -1 when nothing qualifies.
	 */
	private static int getMinLegTime(TimeTable link, int categoryId)
	{
		int minLegTime;

		if (getWay(link.first).wait == 0)
		{
			minLegTime = -1;
			List<IntPair> linkList = getTransferLinksFrom(link.id);

			for (int i = 0; i < linkList.size(); i++)
			{
				IntPair next = linkList.get(i);
				TimeTable transferLink = getLink(next.secondary);
				IndexedNumbers transfer = getTransferFrom(next.primary);
				int firstStopTime = getFirstStopTime(transferLink, categoryId);
				int legTime = firstStopTime - transfer.fifth - link.fifth;

				if (firstStopTime != -1 && (minLegTime == -1 || minLegTime > legTime))
				{
					minLegTime = legTime;
				}
			}
		}
		else
		{
			minLegTime = getFirstStopTime(link, categoryId);
		}

		return minLegTime;
	}

	private static void loadWorkdays()
	{
		if (workdays.isEmpty())
		{
			String[] strings = readCsvLines("workday.csv");
			workdays.addAll(asList(strings));
		}
	}

	/**
	 * Builds a new StationInfo whose fields each come from pickLocalized over the three language
	 * lists, matched by the station's label.
	 */
	public static StationInfo getStationInfo(int station)
	{
		StationInfo result = new StationInfo();
		String name = stations.get(station).label;
		StationInfo stationInfoCn = findStationInfo(infoCn, name);
		StationInfo stationInfoTw = findStationInfo(infoTw, name);
		StationInfo stationInfoEn = findStationInfo(infoEn, name);
		result.exitInfo = pickLocalized(stationInfoCn.exitInfo, stationInfoTw.exitInfo, stationInfoEn.exitInfo);
		result.exitUrl = pickLocalized(stationInfoCn.exitUrl, stationInfoTw.exitUrl, stationInfoEn.exitUrl);
		result.facilityInfo = pickLocalized(stationInfoCn.facilityInfo, stationInfoTw.facilityInfo, stationInfoEn.facilityInfo);
		result.facilityUrl = pickLocalized(stationInfoCn.facilityUrl, stationInfoTw.facilityUrl, stationInfoEn.facilityUrl);
		result.floorUrl = pickLocalized(stationInfoCn.floorUrl, stationInfoTw.floorUrl, stationInfoEn.floorUrl);
		return result;
	}

	/**
	 * Paths are relative to dataRoot; a missing file gives an empty array, and the text is trimmed
	 * so blank lines at either end are dropped.
	 */
	public static String[] readCsvLines(String fileName)
	{
		String[] result = new String[0];
		String path = joinPath(dataRoot, fileName);
		if (exists(path))
		{
			String text = readTextFile(path).trim();
			return splitLines(text);
		}
		return result;
	}

	/**
	 * The language's third field picks the order: cn tries cn, tw, then en; tw tries tw, cn, then
	 * en; any other tries en first. After a blank en, the fourth field decides: tw tries tw then
	 * cn, anything else tries cn then tw, and the result is "" when all are blank. For example a
	 * third field that is neither cn nor tw, a blank en and a fourth field of tw returns the tw
	 * value.
	 */
	public static String pickLocalized(String cn, String tw, String en)
	{
		StringQuad language = Timetable.language;
		String langCode = language.third;
		String secondLangCode = language.fourth;

		if (same(langCode, "cn"))
		{
			if (!isBlank(cn))
			{
				return cn;
			}

			if (!isBlank(tw))
			{
				return tw;
			}

			return en;
		}

		if (same(langCode, "tw"))
		{
			if (!isBlank(tw))
			{
				return tw;
			}

			if (!isBlank(cn))
			{
				return cn;
			}

			return en;
		}

		if (!isBlank(en))
		{
			return en;
		}

		if (same(secondLangCode, "tw"))
		{
			if (!isBlank(tw))
			{
				return tw;
			}

			if (!isBlank(cn))
			{
				return cn;
			}

			return "";
		}

		if (!isBlank(cn))
		{
			return cn;
		}

		if (!isBlank(tw))
		{
			return tw;
		}

		return "";
	}

	/**
	 * Reads from csvRoot and does not check that the file exists, unlike readCsvLines.
	 */
	public static String[] readCsvLinesFromRoot(String fileName)
	{
		String path = joinPath(csvRoot, fileName);
		String text = readTextFile(path).trim();
		return splitLines(text);
	}

	/**
	 * Falls back to the first value column when the chosen-language value is blank or missing.
	 */
	public static String getLocalizedName(String key)
	{
		String text = localizedNames.get(key);
		if (isBlank(text))
		{
			text = defaultNames.get(key);
		}
		return text;
	}

	/**
	 * Asks parseIntGrid for count rows of width 2; buildWayStops reads rows 0 to count - 1.
	 */
	public static int[][] readStopTimes(String fileName, int count)
	{
		String path = joinPath(dataRoot, fileName);
		return AppContext.parseIntGrid(path, count, 2);
	}

	/**
	 * Largest getMaxLegTime over links whose third field equals the station; -1 when no link has
	 * service in the date's category.
	 */
	public static int getMaxTravelTime(int toStation, String date)
	{
		int categoryId = ServiceCalendar.categoryOf(date);
		int maxTime = -1;

		for (TimeTable link: links)
		{
			if (link.third != toStation)
			{
				continue;
			}

			int maxLegTime = getMaxLegTime(link, categoryId);

			if (maxLegTime == -1)
			{
				continue;
			}

			if (maxTime != -1 && maxTime >= maxLegTime)
			{
				continue;
			}

			maxTime = maxLegTime;
		}

		return maxTime;
	}

	public static void init(String cityName, String languageCode, String csvRoot, String dataRoot)
	{
		// clearWayStops must run before clearStationData, because it walks the ways list that
		// clearStationData empties.
		clearInfos();
		clearPaths();
		clearWayStops();
		clearSchedules();
		clearFares();
		clearStationData();
		clearLanguages();
		clearCities();

		Timetable.cityName = cityName;
		Timetable.languageCode = languageCode;
		Timetable.csvRoot = csvRoot;
		Timetable.dataRoot = dataRoot;
		// Load order matters: cities need cityName and csvRoot, the language map needs
		// languageCode, and loadCalendars walks the ways that loadData builds.
		loadCities();
		loadLanguageMap();
		loadData();
		loadFares();
		loadCalendars();
	}

	/**
	 * Mirror of getMinLegTime: for a zero-wait way it adds the feeding link's last stop time, the
	 * transfer minutes and this link's minutes, and keeps the largest; otherwise it is the link's
	 * own last stop time.
	 */
	private static int getMaxLegTime(TimeTable link, int categoryId)
	{
		int maxLegTime;

		if (getWay(link.first).wait == 0)
		{
			maxLegTime = -1;
			List<IntPair> linkList = getTransferLinksTo(link.id);

			for (int i = 0; i < linkList.size(); i++)
			{
				IntPair next = linkList.get(i);
				TimeTable transferLink = getLink(next.secondary);
				IndexedNumbers transfer = getTransferTo(next.primary);
				int lastStopTime = getLastStopTime(transferLink, categoryId);
				int legTime = lastStopTime + transfer.fifth + link.fifth;

				if (lastStopTime != -1 && (maxLegTime == -1 || maxLegTime < legTime))
				{
					maxLegTime = legTime;
				}
			}
		}
		else
		{
			maxLegTime = getLastStopTime(link, categoryId);
		}
		return maxLegTime;
	}

	/**
	 * Returns the first entry whose name matches, or a new empty StationInfo, so getStationInfo
	 * can read fields without a null check.
	 */
	public static StationInfo findStationInfo(List<StationInfo> infos, String name)
	{
		StationInfo result = new StationInfo();

		for (StationInfo info: infos)
		{
			if (same(name, info.name))
			{
				result = info;
				break;
			}
		}

		return result;
	}

	public static NamedIntList getLine(int line)
	{
		return lines.get(line);
	}

	public static void clearFares()
	{
		fares.clear();
	}

	public static WideRecord getUnoForLine(int line)
	{
		return findUnoByCode(getLine(line).name);
	}

	public static void clearInfos()
	{
		infoCn.clear();
		infoTw.clear();
		infoEn.clear();
	}

	public static TimeTable getLink(int linkId)
	{
		return links.get(linkId);
	}

	public static void clearCities()
	{
		city = null;
		cities.clear();
	}

	/**
	 * Returns null for a null leg or when the pair's second value is -1.
	 */
	public static TimeTable getLinkOfLeg(IntPair leg)
	{
		if (leg == null)
		{
			return null;
		}

		int linkId2 = leg.secondary;
		return linkId2 != -1 ? getLink(linkId2) : null;
	}

	public static void clearLanguages()
	{
		alternateNames.clear();
		defaultNames.clear();
		localizedNames.clear();
		langNames.clear();
		langCodes.clear();
	}

	/**
	 * For every rail path with the given code, adds points start..end when it runs from the first
	 * station to the second, or end..start when it runs the other way. With start 10 and end 12
	 * the reverse case adds points 12, 11, 10. Several matching entries are joined in list order.
	 */
	public static List<Coordinate> findPathPoints(String pathId, String fromStationName, String toStationName)
	{
		List<Coordinate> result = new ArrayList<Coordinate>();

		for (CodedEntry path: railPaths)
		{
			if (same(path.code, pathId))
			{
				if (same(path.fromStation, fromStationName) && same(path.toStation, toStationName))
				{
					int index = path.start;

					while (true)
					{
						if (index > path.end)
						{
							break;
						}

						result.add(pathPoints.get(index));

						index++;
					}
				}
				else if (same(path.fromStation, toStationName) && same(path.toStation, fromStationName))
				{
					int index = path.end;

					while (true)
					{
						if (index < path.start)
						{
							break;
						}

						result.add(pathPoints.get(index));

						index--;
					}
				}
			}
		}

		return result;
	}

	public static void clearStationData()
	{
		// Only clears these lists; they are read again by loadData.
		language = null;
		transferTo.clear();
		transferFrom.clear();
		links.clear();
		ways.clear();
		lines.clear();
		stations.clear();
		unoCodes.clear();
		languages.clear();
	}

	public static void clearPaths()
	{
		railPaths.clear();
		pathPoints.clear();
	}

	public static StringQuad findLanguage(String code)
	{
		for (StringQuad item : languages)
		{
			if (same(code, item.first))
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * Upper-cases the code before matching; a blank code returns null without scanning.
	 */
	public static WideRecord findUnoByCode(String code)
	{
		if (!isBlank(code))
		{
			String code2 = code.toUpperCase();
			for (WideRecord unoCode: unoCodes)
			{
				if (same(code2, unoCode.code))
				{
					return unoCode;
				}
			}
		}
		return null;
	}

	public static void clearSchedules()
	{
		wayTrains.clear();
		waySchedules.clear();
		schedules.clear();
		holidays.clear();
		beforeHolidays.clear();
		workdays.clear();
	}

	public static WaySchedule findWaySchedule(String name)
	{
		for (WaySchedule item: waySchedules)
		{
			if (same(name, item.name))
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * Empties each way's details so that buildWayStops, which skips ways with stops, will read
	 * them again; counts and labels stay as they were.
	 */
	public static void clearWayStops()
	{
		for (IndexedRoute way: ways)
		{
			if (way.details != null)
			{
				way.details.clear();
			}
		}
	}

	public static IndexedLabel getStation(int station)
	{
		return stations.get(station);
	}
}
