/*
 * Mutable holder for the groups that SamplerDataHandler parses, kept in file order.
 */
package sampler.data;

import com.prisario.mix.samples.SamplerGroup;

import java.util.ArrayList;
import java.util.List;

public class SamplerGroupList {

    public final List<SamplerGroup> groups = new ArrayList<>();
}
