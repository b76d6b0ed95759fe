/*
 * Edits an enumerated measurement through a spinner whose first row is a no-selection prompt and
 * whose other rows are the data type's codes mapped to display names. Position 0 means no value
 * and position n maps to code n-1; getValue and clearView rely on this layout.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.widget.ArrayAdapter;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.EnumDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.utils.ListProcessor;

import java.util.ArrayList;
import java.util.List;

public class EnumMeasurementFragment extends BaseMeasurementFragment<EnumDataType>
    implements ListProcessor.ListMapper<String, String>
{
    @BindView(R.id.module_tracking_measurement_value) public HighlightSelectedSpinner mSpinner;

    @Override
    @SuppressWarnings("unchecked")
    public void bindView()
    {
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.module_tracking_edit_no_selection, getDataType().getName()));
        // Each code becomes its display name through map, so row order follows getTypes.
        items.addAll(ListProcessor.on(getDataType().getTypes()).map(this).asList());

        final String[] strings = items.toArray(new String[items.size()]);

        final ArrayAdapter<String> adapter = mSpinner.createArrayAdapter(strings, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        mSpinner.setAdapter(adapter);
    }

    @Override
    public void clearView()
    {
        // Row 0 is the prompt, so this resets the spinner to no value.
        mSpinner.setSelection(0);
    }

    @Override
    public void setFieldsFromMeasurement(final String measurementValue)
    {
        mSpinner.setSelection(map(measurementValue));
    }

    @Override
    public String getValue()
    {
        final int position = mSpinner.getSelectedItemPosition();
        // Subtracts 1 to skip the prompt row, e.g. position 2 returns the code at index 1.
        return position == 0 ? null : getDataType().getTypes().get(position - 1);
    }

    @Override
    public String map(final String code)
    {
        return getDataType().getEnumName(code);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.view_module_tracking_measurement_enum;
    }
}
