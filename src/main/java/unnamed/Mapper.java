/*
 * Function-style interface that maps one MapperInput to a result object of any type.
 */
package unnamed;

public interface Mapper
{
    Object apply(final MapperInput input);
}
