package app.planner.result;

/**
 * RoutePlanner's name for an Itinerary (it also imports app.journey.Itinerary).
 */
public class ItineraryResult extends Itinerary {
}
