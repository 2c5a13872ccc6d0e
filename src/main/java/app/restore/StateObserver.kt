/*
 * Handles lifecycle events for several owners selected by kind, mostly one-shot restore steps that
 * unregister themselves on their first event. Kind 0 rebuilds state recorded under the saved-state
 * Restarter key, kind 2 requires ON_CREATE and calls performRestore on its owner, and kind 3 sets
 * up an activity's ViewModelStore. Kind 1 checks an adapter array, and other kinds act only on
 * ON_STOP.
 */
package app.restore

import androidx.lifecycle.GeneratedAdapter
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.m0_2
import app.activity.NonConfigInstanceHolder
import app.state.ActivityHost
import app.state.StateHolder

class StateObserver(val owner: Any, val kind: Int) : LifecycleEventObserver
{
	override fun onStateChanged(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event)
	{
		when (kind)
		{
			0 ->
			{
				val component = owner as StateRegistryOwner

				// Only the first event is valid; removing itself next keeps later events from
				// reaching it.
				if (event != Lifecycle.Event.ON_CREATE)
				{
					throw AssertionError("Next event must be ON_CREATE")
				}
				lifecycleOwner.lifecycle.removeObserver(this)
				// Consuming the entry removes it from the registry; a null bundle means nothing
				// was recorded, and nothing happens.
				val bundle = component.savedStateRegistry().consumeRestoredStateForKey("androidx.savedstate.Restarter")

				if (bundle != null)
				{
					val classes = bundle.getStringArrayList("classes_to_restore") ?: throw IllegalStateException("Bundle with restored state for the component \"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"")
					for (className in classes)
					{
						val clazz = try
						{
							// The class is loaded without static initialisation and must subclass
							// Recreatable; a missing class, a missing no-arg constructor or a
							// failing constructor each abort with an exception naming the class.
							Class.forName(className, false, StateObserver::class.java.classLoader).asSubclass(Recreatable::class.java)
						}
						catch (e: ClassNotFoundException)
						{
							throw RuntimeException("Class " + className + " wasn't found", e)
						}

						val constructor = try
						{
							clazz.getDeclaredConstructor()
						}
						catch (e: NoSuchMethodException)
						{
							throw IllegalStateException("Class " + clazz.simpleName + " must have default constructor in order to be automatically recreated", e)
						}

						constructor.isAccessible = true

						val instance = try
						{
							constructor.newInstance()
						}
						catch (e: Exception)
						{
							throw RuntimeException("Failed to instantiate $className", e)
						}

						check(component is ViewModelStoreOwner)
						{
							"Internal error: OnRecreation should be registered only on components that implement ViewModelStoreOwner"
						}

						val viewModelStore = (component as ViewModelStoreOwner).viewModelStore
						val savedStateRegistry = component.savedStateRegistry()

						// For each listed class, saved-state handles are attached to every stored
						// view model, and a restart is scheduled when the store is non-empty.
						for (key in viewModelStore.keys())
						{
							val viewModel = viewModelStore[key]
							LegacySavedStateHandleController.attachHandleIfNeeded(viewModel!!, savedStateRegistry, component.lifecycle)
						}
						if (!viewModelStore.keys().isEmpty())
						{
							savedStateRegistry.scheduleRestart()
						}
					}
				}
			}

			1 ->
			{
				val generatedAdapters = HashMap<Any, Any>()
				val adapters = owner as Array<GeneratedAdapter>
				// Any registered adapter fails with a NullPointerException
				if (adapters.isNotEmpty())
				{
					throw NullPointerException()
				}
			}

			2 ->
			{
				check(event == Lifecycle.Event.ON_CREATE) { "Next event must be ON_CREATE, it was $event" }
				lifecycleOwner.lifecycle.removeObserver(this)
				(owner as m0_2).performRestore()
			}

			3 ->
			{
				val activityHost = owner as ActivityHost

				// Runs on whatever first event arrives: it reuses the store kept in the last
				// non-configuration instance, else creates one, and leaves an existing store
				// untouched.
				if (activityHost.viewModelStore == null)
				{
					val holder = activityHost.lastNonConfigurationInstance as NonConfigInstanceHolder?
					if (holder != null)
					{
						activityHost.viewModelStore = holder.viewModelStore
					}
					if (activityHost.viewModelStore == null)
					{
						activityHost.viewModelStore = ViewModelStore()
					}
				}
				activityHost.lifecycleRegistry.removeObserver(this)
			}

			else ->
			{
				// Only casts the owner; a non-StateHolder owner throws ClassCastException, and
				// other events do nothing.
				if (event == Lifecycle.Event.ON_STOP)
				{
					owner as StateHolder
				}
			}
		}
	}
}
