package unnamed;

/**
 * Supertype of BaseAlias; it declares nothing.
 */
abstract class AbstractBase {
}
