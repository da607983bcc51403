package DrariLio;

/**
 * Takes the responses of a request.
 */
interface ResponseHandler {
}
