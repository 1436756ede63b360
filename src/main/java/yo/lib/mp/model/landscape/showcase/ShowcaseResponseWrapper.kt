package yo.lib.mp.model.landscape.showcase

/**
 * A downloaded showcase: the server's text, stored as it came, and the model read from it.
 */
class ShowcaseResponseWrapper(val json: String, val serverShowcase: ServerShowcaseModel)
