package melvotra.gui.format;

import java.text.ParseException;
import java.util.Collections;
import java.util.Map;

import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

/**
 * Formatter for a UnitDouble value.
 */
public class UnitDoubleFormat extends AFormat<UnitDouble> implements IObserver, IObservable {
	private IUnitSrc d_unit = null; // formatted unit (ft, m, ...)
	private final boolean d_formatWithUnit; // format values in the display unit?
	private ObservableProxy d_observableHelper; // observable helper
	
	/**
	 * Create a new format that formats values in the display unit.
	 * This is equivalent to calling {@link #UnitDoubleFormat(IUnitSrc, boolean)}
	 * with an argument value of <b>true</b>.
	 * 
	 * @param unit default unit and symbol
	 */
	public UnitDoubleFormat(IUnitSrc unit) {
		this(unit, true);
	}
	
	/**
	 * Create a new format that can optionally format values in the display
	 * unit.
	 *
	 * @param unit default/display unit
	 * @param formatWithUnit <b>true</b> if values should be converted to and
	 *                       formatted in the display unit, <b>false</b> if
	 *                       values should be formatted in their own unit.
	 */
	public UnitDoubleFormat(IUnitSrc unit, boolean formatWithUnit) {
		d_unit = unit;
		d_unit.addObserver(this, true);
		d_formatWithUnit = formatWithUnit;
		d_observableHelper = new ObservableProxy(this);		
	}
	
	@Override
	public UnitDoubleFormat clone() {
		// AFormat.clone() copies the aliases but shares the unit source and observable proxy. Give
		// the clone its own proxy, then register it with the unit.
		UnitDoubleFormat clone = (UnitDoubleFormat) super.clone();
		clone.resetObeservableHelper();
		clone.d_unit.addObserver(clone, true);
		return clone;
	}
	
	public UnitDoubleFormat newFormat(IUnitSrc unit) {
		return newFormat(unit, Collections.emptyMap());
	}
	
	public UnitDoubleFormat newFormat(IUnitSrc unit, Map<String, UnitDouble> aliases) {
		UnitDoubleFormat newFormat = clone();
		// Drop the copied aliases; "" to null remains.
		newFormat.clearAliases();
		for (Map.Entry<String, UnitDouble> alias : aliases.entrySet()) {
			newFormat.alias(alias.getValue(), alias.getKey());
		}
		// clone() registered the copy with the old unit, so deregister it before switching to the
		// new one.
		newFormat.d_unit.deleteObserver(newFormat);
		newFormat.d_unit = unit;
		newFormat.d_unit.addObserver(newFormat, true);
		return newFormat;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see melvotra.gui.format.AFormat#parse(java.lang.String)
	 */
	protected UnitDouble parse(String s) throws ParseException {
		// Values written without a unit take the display unit.
		return Global.parseUnitDouble(s, d_unit.getUnit());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see melvotra.gui.format.AFormat#toString(java.lang.Object)
	 */
	protected String toString(UnitDouble ud) {
		// get display unit, if needed
		Unit disp = d_formatWithUnit && d_unit != null ? d_unit.getUnit() : ud.getUnit();
		// return formatted value
		return Global.format(ud.getValue(disp), disp);
	}
	
	/* (non-Javadoc)
	 * @see melvotra.util.IObserver#update(melvotra.util.IObservable, java.lang.Object)
	 */
	@Override
	public void update(IObservable o, Object arg) {
		// Formatted text depends on the display unit, so a unit change flags this format as
		// changed.
		d_observableHelper.setChanged(true);
	}
	
	/* (non-Javadoc)
	 * @see melvotra.util.IObservable#addObserver(melvotra.util.IObserver, boolean)
	 */
	@Override
	public void addObserver(IObserver l, boolean weak) {
		d_observableHelper.addObserver(l, weak);
	}

	/* (non-Javadoc)
	 * @see melvotra.util.IObservable#deleteObserver(melvotra.util.IObserver)
	 */
	@Override
	public void deleteObserver(IObserver l) {
		d_observableHelper.deleteObserver(l);
	}
	
	public void resetObeservableHelper() {
		// Observers registered on the previous proxy are no longer reached.
		d_observableHelper = new ObservableProxy(this);
	}
	
	public IUnitSrc getUnitType() {
		return d_unit;
	}
	
	public boolean getFormatWithUnit() {
		return d_formatWithUnit;
	}
}
