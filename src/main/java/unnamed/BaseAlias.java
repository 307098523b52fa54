/*
 * A package-private subclass that adds no members to AbstractBase.
 */
package unnamed;

class BaseAlias extends AbstractBase {
}
